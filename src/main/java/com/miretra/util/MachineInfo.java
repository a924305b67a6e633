/*
 * Gathers identifying data about the machine using java.net only. interfaces lists the network
 * interfaces on each call, and macs or addresses then pull hardware addresses or IP strings from
 * them. The public getters pick from those lists or from InetAddress.getLocalHost, and return null
 * or an empty array instead of throwing when nothing can be read. The native-API getters always
 * report absence, and the three option getters read boolean system properties anew on every call.
 */
package com.miretra.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Identifying facts about this computer, read through java.net: host name, hardware (MAC)
 * addresses and IP addresses. There is no native machine API here, so the API id, disk volume
 * string and hardware serial are not available. The system properties "machineid.mac-check",
 * "machineid.ip6" and "machineid.alt-address" switch on the optional checks.
 */
public class MachineInfo {

	/**
	 * There are no fields, so one shared instance serves every caller.
	 */
	private static final MachineInfo INSTANCE = new MachineInfo();

	public static MachineInfo getInstance() {
		return INSTANCE;
	}

	/** No native machine API is available. */
	public boolean isApiAvailable() {
		return false;
	}

	public String getApiId() {
		return null;
	}

	public String getSerialId() {
		return null;
	}

	public String getWinVolumeString() {
		return null;
	}

	public boolean isMacCheckEnabled() {
		// Boolean.getBoolean is true only when the property equals true ignoring case, so an unset
		// property means off.
		return Boolean.getBoolean("machineid.mac-check");
	}

	public boolean isIp6Allowed() {
		return Boolean.getBoolean("machineid.ip6");
	}

	public boolean useAltAddress() {
		return Boolean.getBoolean("machineid.alt-address");
	}

	/**
	 * Loopback interfaces are always left out; with upOnly, interfaces that are down or virtual
	 * are dropped as well.
	 */
	private static List<NetworkInterface> interfaces(boolean upOnly) {
		List<NetworkInterface> result = new ArrayList<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (!ni.isLoopback() && (!upOnly || (ni.isUp() && !ni.isVirtual())))
					result.add(ni);
		} catch (SocketException | NullPointerException e) {
			// no interfaces to list
		}
		return result;
	}

	private static String format(byte[] mac) {
		StringBuilder sb = new StringBuilder();
		for (byte b : mac) {
			if (sb.length() > 0)
				sb.append('-');
			// %02X prints a byte as its unsigned two-digit hex value, so -1 gives FF and 10 gives
			// 0A; the parts are joined by dashes.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	private static String[] macs(boolean upOnly) {
		List<String> result = new ArrayList<>();
		for (NetworkInterface ni : interfaces(upOnly)) {
			try {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces that report a null or empty hardware address are skipped.
				if (mac != null && mac.length > 0)
					result.add(format(mac));
			} catch (SocketException e) {
				// interface without readable address
			}
		}
		return result.toArray(new String[0]);
	}

	/** The hardware addresses of the active network interfaces, e.g. "00-1A-2B-3C-4D-5E". */
	public String[] getMacAddresses() {
		return macs(true);
	}

	/** The hardware address of the first active interface, or null. */
	public String getMacAddress() {
		String[] m = getMacAddresses();
		// The order follows the interface enumeration, so the first address is whatever the system
		// lists first.
		return m.length > 0 ? m[0] : null;
	}

	/** The hardware address of any interface, including inactive ones, or null. */
	public String getFallbackMacAddress() {
		String[] m = macs(false);
		return m.length > 0 ? m[0] : null;
	}

	public String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public String getLocalHostString() {
		try {
			return InetAddress.getLocalHost().toString();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/** The host name, or when it is not known the first IP address (IPv6 ones only if allowed). */
	public String getHostOrAltAddress(boolean allowIp6) {
		String host = getHostName();
		if (host != null && !host.isEmpty())
			return host;
		// The loop returns on its first element, so it gives the first matching address, or falls
		// through to null when there is none.
		for (String a : addresses(true, allowIp6))
			return a;
		return null;
	}

	private static List<String> addresses(boolean upOnly, boolean ip6) {
		List<String> result = new ArrayList<>();
		for (NetworkInterface ni : interfaces(upOnly))
			for (InetAddress a : Collections.list(ni.getInetAddresses()))
				if (a instanceof Inet4Address || (ip6 && a instanceof Inet6Address))
					result.add(a.getHostAddress());
		return result;
	}

	/** The address the host name resolves to, or null. */
	public String getIpAddress() {
		try {
			InetAddress a = InetAddress.getLocalHost();
			// A local host that resolves to a loopback address is treated as unknown, which lets
			// getPrimaryAddress fall back to interface addresses.
			return a.isLoopbackAddress() ? null : a.getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/** The IPv4 addresses of the active interfaces. */
	public String[] getIpAddresses() {
		return addresses(true, false).toArray(new String[0]);
	}

	public String getPrimaryAddress() {
		String ip = getIpAddress();
		if (ip != null)
			return ip;
		String[] all = getIpAddresses();
		return all.length > 0 ? all[0] : null;
	}

	/** All addresses (IPv4 and IPv6) of the active interfaces. */
	public String[] getAddresses() {
		return addresses(true, true).toArray(new String[0]);
	}

	/** The addresses of inactive or virtual interfaces. */
	public String[] getOtherAddresses() {
		List<String> all = addresses(false, true);
		// removeAll takes out every string also found on active interfaces, leaving the addresses
		// seen only on down or virtual ones.
		all.removeAll(addresses(true, true));
		return all.toArray(new String[0]);
	}
}
