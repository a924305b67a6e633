/*
 * Adapts a licence object from the nalplibrary package to the License interface. The licensee name
 * is built from the "firstname" and "lastname" properties. Expiry and expired state come from
 * comparing the library's licence status with its status constants: a trial uses trial values, an
 * authorised licence uses subscription values. The members from getStartDate onward return fixed
 * null or false.
 */
package com.miretra.license;

import com.miretra.util.license.License;
import com.mibefen.nalplibrary.NALPError;
import com.mibefen.nalplibrary.g;

import java.util.Calendar;

public class MibefenLicense implements License
{

	final com.mibefen.nalplibrary.d nalpLicense;

	public MibefenLicense(com.mibefen.nalplibrary.d license)
	{
		this.nalpLicense = license;
	}

	/**
	 * Calls e() first and only prints its failure; returns null when both name properties are
	 * absent, otherwise "first last", or "first " with a trailing space when only the first name
	 * exists.
	 */
	public String getLicenseeName()
	{

		try
		{
			nalpLicense.e();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (this.getProperty("firstname") == null && this.getProperty("lastname") == null)
			return null;

		StringBuffer name = new StringBuffer();
		if (this.getProperty("firstname") != null)
			name.append(this.getProperty("firstname")).append(" ");
		if (this.getProperty("lastname") != null)
			name.append(this.getProperty("lastname"));

		return name.toString();
	}

	/**
	 * Adds the remaining seconds to the current time: trial seconds for a trial status,
	 * subscription seconds for an authorised one. A NALPError in the authorised branch, or any
	 * other status, gives null.
	 */
	public Calendar getExpires()
	{

		g javaLib = nalpLicense.a_4;
		if (g.e.callNSLGetLicenseStatus() == g.a.PROD_INTRIAL.b())
		{
			g javaLib1 = nalpLicense.a_4;
			int remain = g.e.callNSLGetTrialExpSec();
			Calendar n = Calendar.getInstance();
			n.add(Calendar.SECOND, remain);
			return n;
		}
		else
		{
			g javaLib1 = nalpLicense.a_4;
			if (g.e.callNSLGetLicenseStatus() == g.a.PROD_AUTHORIZED.b())
			{
				try
				{
					javaLib = nalpLicense.a_4;
					int remain = g.e.callNSLGetSubExpSec();
					Calendar n = Calendar.getInstance();
					n.add(Calendar.SECOND, remain);
					return n;

				}
				catch (NALPError err) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * True for the expired status or the server-trial-repeat status, false for every other status.
	 */
	public boolean isExpired()
	{
		g javaLib = nalpLicense.a_4;
		if (g.e.callNSLGetLicenseStatus() == g.a.PROD_EXPIRED.b())
		{
			return true;
		}
		else
		{
			g javaLib1 = nalpLicense.a_4;
			if (g.e.callNSLGetLicenseStatus() == g.a.PROD_SERVER_TRIAL_REPEAT
				.b())
				return true;
		}
		return false;
	}

	/**
	 * Follows the same status branches as getExpires but returns the library's date string,
	 * trimmed.
	 */
	public String getExpiresString()
	{
		g javaLib = nalpLicense.a_4;
		if (g.e.callNSLGetLicenseStatus() == g.a.PROD_INTRIAL.b())
		{
			g javaLib1 = nalpLicense.a_4;
			return g.e.callNSLGetTrialExpDate().trim();
		}
		else
		{
			g javaLib1 = nalpLicense.a_4;
			if (g.e.callNSLGetLicenseStatus() == g.a.PROD_AUTHORIZED.b())
			{
				try {										
					javaLib = nalpLicense.a_4;
					return g.e.callNSLGetSubExpDate().trim();
								
				} catch (NALPError err) {
					return null;
				}

			}
		}
		return null;
	}

	/**
	 * Delegates the lookup to the wrapped licence's a method.
	 */
	public String getProperty(String propertyName)
	{
		return nalpLicense.a(propertyName);
	}

	public Calendar getStartDate()
	{
		return null;
	}

	public String getDescription()
	{
		return null;
	}

	public String[] getDetails()
	{
		return null;
	}

	public boolean isMachineIdValid()
	{
		return false;
	}

	public boolean isSerialNumberValid()
	{
		return false;
	}

	public boolean isTooSoon()
	{
		return false;
	}

	public String getSuspensionMessage()
	{
		return null;
	}

}
