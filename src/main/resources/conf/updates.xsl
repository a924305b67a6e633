<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders the update server's reply (releases with version, date, url and notes) as HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="APP_NAME"/>
	<xsl:param name="APP_URL"/>
	<xsl:param name="PRIMARY_COLOR" select="'#333366'"/>
	<xsl:param name="IMAGES"/>
	<xsl:output method="html"/>
	<xsl:template match="/">
		<html>
			<body>
				<h2 style="color:{$PRIMARY_COLOR}"><xsl:value-of select="$APP_NAME"/> updates</h2>
				<xsl:choose>
					<xsl:when test="//release">
						<ul>
							<xsl:for-each select="//release">
								<li>
									<a href="{@url}"><xsl:value-of select="@version"/></a>
									<xsl:text> </xsl:text><xsl:value-of select="@date"/>
									<div><xsl:value-of select="."/></div>
								</li>
							</xsl:for-each>
						</ul>
					</xsl:when>
					<xsl:otherwise><p>No updates are available.</p></xsl:otherwise>
				</xsl:choose>
				<p><a href="{$APP_URL}"><xsl:value-of select="$APP_URL"/></a></p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
