<%-- test.ct.AdderBean writes the adder input file. --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="adder" class="test.ct.AdderBean" scope="request"/>
<jsp:setProperty name="adder" property="*"/>
<html>
<head><title>Adder</title></head>
<body bgcolor="white">
<h3>Adder input file</h3>
<form method="post">
Type: <input type="text" name="type">
Operand 1: <input type="text" name="operand1">
Operand 2: <input type="text" name="operand2">
File name: <input type="text" name="fileName">
<input type="submit" value="Write">
</form>
<% if (adder.getFileName() != null) { %>
Written: <%= adder.IF() %>
<% } %>
</body>
</html>
