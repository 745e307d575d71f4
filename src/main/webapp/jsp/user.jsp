<%-- ccm.entry.EntryBean looks a registered user up in rUser.xml and writes the user file. --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="entry" class="ccm.entry.EntryBean" scope="request"/>
<%
  String root = application.getRealPath("/");
  if (!root.endsWith(java.io.File.separator)) root += java.io.File.separator;
  entry.setUser(request.getRemoteUser());
  entry.setDocumentRoot(root);
  String uid = request.getParameter("UID");
%>
<html>
<head><title>Registered user</title></head>
<body bgcolor="white">
<h3>Registered user</h3>
<form method="post">
User ID: <input type="text" name="UID">
<input type="submit" value="Look up">
</form>
<% if (uid != null) { %>
Name: <%= entry.getUserName(uid) %>
<% } %>
</body>
</html>
