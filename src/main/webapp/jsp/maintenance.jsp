<%-- ccm.pdt.MaintenanceBean views (option View) or deletes (option Delete) a problem. --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="pd" class="ccm.pdt.MaintenanceBean" scope="request"/>
<jsp:setProperty name="pd" property="*"/>
<%
  String root = application.getRealPath("/");
  if (!root.endsWith(java.io.File.separator)) root += java.io.File.separator;
  pd.setUser(request.getRemoteUser());
  pd.setDocumentRoot(root);
  String option = pd.getOption();
%>
<html>
<head><title>Problem maintenance</title></head>
<body bgcolor="white">
<h3>Problem maintenance</h3>
<form method="post">
Problem: <input type="text" name="problemDescriptionName">
<input type="submit" name="option" value="View">
<input type="submit" name="option" value="Delete">
</form>
<% if (option != null) { %>
<%= option %> done: <%= pd.parseOption() %>
<% if (option.equals("View")) { %>
<a href="/SciPortal/TempPages/viewProblem.html">show the problem</a>
<% } } %>
</body>
</html>
