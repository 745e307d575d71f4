<%-- util.XMLUtilsBean reads data and attribute values from an XML file under the portal's root. --%>
<%@ page contentType="text/html" %>
<jsp:useBean id="xml" class="util.XMLUtilsBean" scope="request"/>
<jsp:setProperty name="xml" property="elementName"/>
<jsp:setProperty name="xml" property="attName"/>
<jsp:setProperty name="xml" property="attValue"/>
<%
  String root = application.getRealPath("/");
  if (!root.endsWith(java.io.File.separator)) root += java.io.File.separator;
  String file = request.getParameter("file");
  String get = request.getParameter("get");
  if (file != null) xml.setXMLFileName(root + file);
%>
<html>
<head><title>XML file</title></head>
<body bgcolor="white">
<h3>Read an XML file</h3>
<form method="post">
File (under the portal root): <input type="text" name="file">
Element: <input type="text" name="elementName">
Attribute: <input type="text" name="attName">
Value: <input type="text" name="attValue">
<select name="get"><option>data<option>attValsByElement<option>dataByAttValPair</select>
<input type="submit" value="Read">
</form>
<%
  if (get != null) {
    String[] values;
    try {
      if (get.equals("attValsByElement")) values = xml.getAttValsByElement();
      else if (get.equals("dataByAttValPair")) values = xml.getDataByAttValPair();
      else values = xml.getData();
    } catch (Exception e) {
      values = new String[] { e.toString() };
    }
%>
<ul>
<% for (int i = 0; i < values.length; i++) { %>
<li><%= values[i].replace("<", "&lt;") %>
<% } %>
</ul>
<% } %>
</body>
</html>
