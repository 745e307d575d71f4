<%-- entry.EntryBean makes the user file and the profile, finds the user's name, shows the profile. --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="entry" class="entry.EntryBean" scope="request"/>
<%
  String root = application.getRealPath("/");
  if (!root.endsWith(java.io.File.separator)) root += java.io.File.separator;
  entry.setUser(request.getRemoteUser());
  entry.setDocumentRoot(root);
  String action = request.getParameter("action");
%>
<html>
<head><title>User entry</title></head>
<body bgcolor="white">
<h3>User entry for <%= request.getRemoteUser() %></h3>
<form method="post">
<select name="action">
<option>makeUserFile<option>makeProfile<option>getUserName<option>viewProfile
</select>
<input type="submit" value="Go">
</form>
<% if ("makeUserFile".equals(action)) { %>
Result: <%= entry.makeUserFile() %>
<% } else if ("makeProfile".equals(action)) { %>
Profile made: <%= entry.makeProfile() %>
<% } else if ("getUserName".equals(action)) { %>
Name: <%= entry.getUserName() %>
<% } else if ("viewProfile".equals(action)) { %>
Profile written: <%= entry.viewProfile() %> <a href="/SciPortal/TempPages/profile-<%= request.getRemoteUser() %>.html">show the profile</a>
<% } %>
</body>
</html>
