<%-- ccm.pdt.EntryBean lists the user's problems (option list) or selects one (option select). --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="entry" class="ccm.pdt.EntryBean" scope="request"/>
<jsp:setProperty name="entry" property="*"/>
<%
  String root = application.getRealPath("/");
  if (!root.endsWith(java.io.File.separator)) root += java.io.File.separator;
  entry.setUser(request.getRemoteUser());
  entry.setDocumentRoot(root);
  String option = entry.getOption();
%>
<html>
<head><title>Problems</title></head>
<body bgcolor="white">
<h3>Problems of <%= request.getRemoteUser() %></h3>
<form method="post">
<input type="hidden" name="option" value="list">
<input type="submit" value="List">
</form>
<form method="post">
<input type="hidden" name="option" value="select">
Problem: <input type="text" name="problemName">
<input type="submit" value="Select">
</form>
<%
  if (option != null) {
    entry.parseOption(option);
    if (option.equals("list")) {
      String[] lp = entry.getLp();
%>
<ul>
<% for (int i = 0; i < lp.length; i++) { %>
<li><%= lp[i].replace("<", "&lt;") %>
<% } %>
</ul>
<%  } else if (option.equals("select")) { %>
Selected <%= request.getParameter("problemName").replace("<", "&lt;") %>
<%  }
  } %>
</body>
</html>
