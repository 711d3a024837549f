<?xml version="1.0" encoding="UTF-8"?>
<!-- A job's log as HTML, one line an entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <html><body>
      <xsl:for-each select="//Log/*">
        <xsl:value-of select="."/><br/>
      </xsl:for-each>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
