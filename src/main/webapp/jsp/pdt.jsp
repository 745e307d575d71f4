<%-- test.pdt.TESTpdtBean adds the application, title and description to a problem description. --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="pdt" class="test.pdt.TESTpdtBean" scope="request"/>
<jsp:setProperty name="pdt" property="*"/>
<%
  String root = application.getRealPath("/");
  if (!root.endsWith(java.io.File.separator)) root += java.io.File.separator;
  pdt.setUser(request.getRemoteUser());
  pdt.setDocumentRoot(root);
%>
<html>
<head><title>Problem description</title></head>
<body bgcolor="white">
<h3>Problem description</h3>
<form method="post">
Problem: <input type="text" name="problemDescriptionName">
Title: <input type="text" name="title">
Description: <input type="text" name="desc">
<input type="submit" value="Update">
</form>
<% if (pdt.getProblemDescriptionName() != null) { %>
Updated: <%= pdt.updatePDfile() %>
<% } %>
</body>
</html>
