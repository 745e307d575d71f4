<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders a problem description (written by ccm.pdt.PDTnewBean, completed by
     test.pdt.TESTpdtBean) as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>

  <xsl:template match="/problemDescription">
    <html>
      <head><title>Problem <xsl:value-of select="problemDescriptionName"/></title></head>
      <body bgcolor="white">
        <h2>Problem <xsl:value-of select="problemDescriptionName"/></h2>
        <table border="1">
          <tr><th>Track</th><td><xsl:value-of select="usertrack"/></td></tr>
          <tr><th>Time stamp</th><td><xsl:value-of select="@timeStamp"/></td></tr>
          <xsl:for-each select="applications">
            <tr><th>Application</th>
              <td><xsl:value-of select="."/> (version <xsl:value-of select="@version"/>)</td></tr>
          </xsl:for-each>
          <xsl:for-each select="title">
            <tr><th>Title</th><td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
          <xsl:for-each select="description">
            <tr><th>Description</th><td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
