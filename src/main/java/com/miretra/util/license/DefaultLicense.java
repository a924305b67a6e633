/*
 * Answers every question from one Properties set: dates are parsed again on each call, each
 * binding (machine id, serial, MAC) holds when its property is absent or matches this machine, and
 * details list every property sorted by name.
 */
package com.miretra.util.license;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import com.miretra.util.MachineInfo;

/**
 * A licence read from a verified licence file. Its properties: licensee, description, start and
 * expires (yyyy-MM-dd), suspended (a message), machineid, serial and mac (what the licence is
 * bound to; absent means not bound).
 */
public class DefaultLicense implements License {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private final Properties props;

	/**
	 * Package-private; LicenseReader builds it once the signature has verified.
	 */
	DefaultLicense(Properties props) {
		this.props = props;
	}

	@Override
	public String getProperty(String name) {
		return props.getProperty(name);
	}

	@Override
	public String getLicenseeName() {
		return props.getProperty("licensee");
	}

	@Override
	public String getDescription() {
		return props.getProperty("description");
	}

	@Override
	public String[] getDetails() {
		List<String> lines = new ArrayList<>();
		// The TreeSet gives an order that does not depend on the file, so "expires" always comes
		// before "licensee".
		for (String name : new TreeSet<>(props.stringPropertyNames()))
			lines.add(name + "=" + props.getProperty(name));
		return lines.toArray(new String[0]);
	}

	private Calendar date(String name) {
		String v = props.getProperty(name);
		if (v == null)
			return null;
		try {
			// The parsed date is midnight of that day in the default time zone.
			Calendar c = Calendar.getInstance();
			// A new SimpleDateFormat on each call, because instances of that class are not
			// thread-safe; parse reads from the start of the text and ignores anything after the
			// date.
			c.setTime(new SimpleDateFormat(DATE_FORMAT).parse(v.trim()));
			return c;
		} catch (ParseException e) {
			// an unreadable date counts as already passed
			Calendar c = Calendar.getInstance();
			// Time zero lies before any current time, so isExpired becomes true and isTooSoon
			// false.
			c.setTimeInMillis(0);
			return c;
		}
	}

	@Override
	public Calendar getStartDate() {
		return date("start");
	}

	@Override
	public Calendar getExpires() {
		return date("expires");
	}

	@Override
	public String getExpiresString() {
		return props.getProperty("expires");
	}

	@Override
	public boolean isExpired() {
		Calendar e = getExpires();
		// The comparison is with midnight of the expiry day, so a licence counts as expired from
		// the start of that day.
		return e != null && Calendar.getInstance().after(e);
	}

	@Override
	public boolean isTooSoon() {
		Calendar s = getStartDate();
		// Likewise, the start date is reached at its own midnight.
		return s != null && Calendar.getInstance().before(s);
	}

	@Override
	public boolean isMachineIdValid() {
		String id = props.getProperty("machineid");
		// An absent id binds the licence to no machine.
		return id == null || new MachineId(id).isValidHere();
	}

	@Override
	public boolean isSerialNumberValid() {
		String serial = props.getProperty("serial");
		// Compared exactly, case included, with MachineInfo's serial id.
		return serial == null || serial.equals(MachineInfo.getInstance().getSerialId());
	}

	/** True when the licence is not bound to a hardware address or names one of this machine's. */
	public boolean isValidForMacAddress() {
		String mac = props.getProperty("mac");
		// The stored address is upper-cased with the default locale and must then equal one listed
		// entry exactly.
		return mac == null || Arrays.asList(MachineInfo.getInstance().getMacAddresses()).contains(mac.toUpperCase());
	}

	@Override
	public String getSuspensionMessage() {
		return props.getProperty("suspended");
	}
}
