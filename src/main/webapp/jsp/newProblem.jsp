<%-- ccm.pdt.PDTnewBean makes a new problem: context manager, user file, problem description file. --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="pdt" class="ccm.pdt.PDTnewBean" scope="request"/>
<jsp:setProperty name="pdt" property="*"/>
<%
  String root = application.getRealPath("/");
  if (!root.endsWith(java.io.File.separator)) root += java.io.File.separator;
  pdt.setUser(request.getRemoteUser());
  pdt.setDocumentRoot(root);
%>
<html>
<head><title>New problem</title></head>
<body bgcolor="white">
<h3>New problem</h3>
<form method="post">
Name: <input type="text" name="problemDescriptionName">
<select name="track"><option value="true">User<option value="false">Advanced</select>
<input type="submit" value="Create">
</form>
<% if (pdt.getProblemDescriptionName() != null) { %>
New problem: <%= pdt.newProblem() %>
<pre><%= pdt.getMessage().replace("<", "&lt;") %></pre>
<% } %>
</body>
</html>
