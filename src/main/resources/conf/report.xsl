<?xml version="1.0" encoding="UTF-8"?>
<!--
  Renders the summary report XML (built by the collectors of conf/report.xml) as one HTML page.
  Parameters: APP_NAME, APP_URL, PRIMARY_COLOR (heading colour), INLINE ("true": the styles are
  written into the page, otherwise report.css is linked), TIPS ("false" leaves out the notes).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:param name="APP_NAME" select="'Structure analysis'"/>
	<xsl:param name="APP_URL" select="''"/>
	<xsl:param name="PRIMARY_COLOR" select="'#333366'"/>
	<xsl:param name="INLINE" select="'false'"/>
	<xsl:param name="TIPS" select="'true'"/>

	<xsl:template match="/*">
		<html>
			<head>
				<title>Summary of <xsl:value-of select="model/@local-name"/></title>
				<xsl:choose>
					<xsl:when test="$INLINE = 'true'">
						<style type="text/css">
							body { font-family: sans-serif; font-size: 10pt; }
							h1, h2, h3 { color: <xsl:value-of select="$PRIMARY_COLOR"/>; }
							table { border-collapse: collapse; margin-bottom: 1em; }
							th, td { border: 1px solid #cccccc; padding: 2px 6px; text-align: left; }
							th { background: #eeeeee; }
							.tip { color: #666666; font-style: italic; }
						</style>
					</xsl:when>
					<xsl:otherwise>
						<link rel="stylesheet" type="text/css" href="report.css"/>
					</xsl:otherwise>
				</xsl:choose>
			</head>
			<body>
				<h1>Summary of <xsl:value-of select="model/@local-name"/></h1>
				<xsl:apply-templates select="model"/>
				<xsl:apply-templates select="*[not(self::model)]"/>
				<hr/>
				<p>
					<xsl:text>Written by </xsl:text>
					<xsl:choose>
						<xsl:when test="$APP_URL != ''">
							<a href="{$APP_URL}"><xsl:value-of select="$APP_NAME"/></a>
						</xsl:when>
						<xsl:otherwise>
							<xsl:value-of select="$APP_NAME"/>
						</xsl:otherwise>
					</xsl:choose>
				</p>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="model">
		<h2>Project</h2>
		<table>
			<tr><th>Name</th><td><xsl:value-of select="@local-name"/></td></tr>
			<xsl:if test="@location">
				<tr><th>Location</th><td><xsl:value-of select="@location"/></td></tr>
			</xsl:if>
			<xsl:if test="@actionSet">
				<tr><th>Action set</th><td><xsl:value-of select="@actionSet"/></td></tr>
			</xsl:if>
			<xsl:if test="settings/@lite">
				<tr><th>Incremental</th><td><xsl:value-of select="settings/@lite"/></td></tr>
			</xsl:if>
		</table>
		<xsl:apply-templates select="*[not(self::settings)]"/>
	</xsl:template>

	<xsl:template match="hiview">
		<h2>Hierarchy</h2>
		<table>
			<tr><th>Hierarchy</th><td><xsl:value-of select="@hierarchy"/></td></tr>
			<tr><th>Filtered</th><td><xsl:value-of select="@filtered"/></td></tr>
		</table>
		<xsl:if test="$TIPS != 'false' and @filtered = 'true'">
			<p class="tip">The model has changes that are not saved in the project yet.</p>
		</xsl:if>
		<xsl:apply-templates select="*"/>
	</xsl:template>

	<!-- Any other section: its values as a table, then its own sections. -->
	<xsl:template match="*">
		<h3><xsl:value-of select="local-name()"/></h3>
		<xsl:if test="@*">
			<table>
				<xsl:for-each select="@*">
					<tr><th><xsl:value-of select="local-name()"/></th><td><xsl:value-of select="."/></td></tr>
				</xsl:for-each>
			</table>
		</xsl:if>
		<xsl:apply-templates select="*"/>
	</xsl:template>

</xsl:stylesheet>
