<?xml version="1.0" encoding="UTF-8"?>
<!-- A job's metrics as an HTML table, one row a metric of the last Metrics element. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <html><body><table>
      <xsl:for-each select="//Metrics[last()]/*">
        <tr><td><xsl:value-of select="local-name()"/></td><td><xsl:value-of select="."/></td></tr>
      </xsl:for-each>
    </table></body></html>
  </xsl:template>
</xsl:stylesheet>
