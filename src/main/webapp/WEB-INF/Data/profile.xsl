<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders a user's profile.xml (written by entry.parseRU.createProfile) as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>

  <xsl:template match="/registeredUser">
    <html>
      <head><title>User Profile</title></head>
      <body>
        <h1>User Profile</h1>
        <p>Last update: <xsl:value-of select="@lastUpdate"/></p>
        <xsl:apply-templates select="User"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="User">
    <h2>
      <xsl:value-of select="Person/title"/><xsl:text> </xsl:text>
      <xsl:value-of select="Person/firstName"/><xsl:text> </xsl:text>
      <xsl:value-of select="Person/middleName"/><xsl:text> </xsl:text>
      <xsl:value-of select="Person/lastName"/>
      <xsl:text> (</xsl:text><xsl:value-of select="@UID"/><xsl:text>)</xsl:text>
    </h2>
    <table border="1">
      <tr><th>Primary area</th><td><xsl:value-of select="primaryArea"/></td></tr>
      <tr><th>Project number</th><td><xsl:value-of select="projectNumber"/></td></tr>
      <tr><th>E-mail</th><td><xsl:value-of select="email"/></td></tr>
      <tr><th>Organization</th><td><xsl:value-of select="organization"/></td></tr>
    </table>
    <xsl:apply-templates select="Address|contact|Machine|code"/>
  </xsl:template>

  <!-- Each group is a table of its fields, one row per child element. -->
  <xsl:template match="Address|contact|Machine|code">
    <h3><xsl:value-of select="name()"/></h3>
    <table border="1">
      <xsl:for-each select="*">
        <tr><th><xsl:value-of select="name()"/></th><td><xsl:value-of select="."/></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
