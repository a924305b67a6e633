package com.miretra.util.license;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.MachineInfo;

import java.util.StringTokenizer;

/**
 * A value class for machine id sequences used by License classes.
 *
 */
public class MachineId {

  // machine ID type constants
  public static final int MAC_ADDRESS = 0;      // The MAC address of the primary ethernet card
  public static final int IP_ADDRESS = 1;       // The IP address of the machine
  public static final int SERIAL_ID = 2;        // The unique machine ID/serial number of the machine
  public static final int ANY_ID = 3;           // A pattern matched against any of the machine's addresses
  public static final int HULLABALOO_ID = 4;    // Generate a matchable static value
  public static final int HOST_NAME = 5;        // Hostname of Client (value are hashed)
  public static final int ALT_ADDRESS = 6;      // An alternative host address
  public static final int API_ID = 7;           // As supplied using api module
  public static final int WIN_VOLUME = 8;       // Windows volume string

  /**
   * A constant id whose value does not vary from machine to machine.
   */
  private static final MachineId DEFAULT_ID = new MachineId("hullabaloo", HULLABALOO_ID);

  /**
   * The hash code of the actual machine id.
   */
  private final int hash;

  /**
   * The type of machine id.
   */
  private final int type;

  /**
   * If the machine id is defined as a pattern, this is it -- otherwise <code>null</code>.
   */
  private final IdPattern pattern;

  private static MachineId cached = null;

  public static void printIdFor(String args[]) {
    MachineId x = new MachineId(args[0], HULLABALOO_ID);
    HeadwayLogger.info("VALUE: " + args[0] + " .... GIVES ID: " + x.hash);    
  }
  
  /**
   * The private constructor for standard literal machine ids.
   *
   * @param value the String representation of the machine id value
   * @param type  the type of machine id
   */
  private MachineId(String value, int type) {
    if (value == null)
      throw new IllegalArgumentException("Machine id value cannot be null");
    // Only the absolute value of the String hash is kept, so two values whose hashes are equal or
    // opposite give the same id.
    hash = Math.abs(value.hashCode());
    this.type = type;
    pattern = null;
  }

  /**
   * Constructs an MachineId from a legal MachineId String.
   *
   * @param str the String value to be converted
   * @throws IllegalArgumentException if the value is not legal
   */
  public MachineId(String str) {
    if (str == null)
      throw new IllegalArgumentException("Machine id string value cannot be null");
    // A string with no '.' is a literal id in the toString() format: the hash digits followed by
    // exactly one type digit. For example, "12345670" gives hash 1234567 and type 0 (MAC_ADDRESS).
    // An empty string throws StringIndexOutOfBoundsException, and a one-character string throws
    // NumberFormatException.
    if (str.indexOf('.') == -1) {
      // a literal string id type
      this.hash = Integer.parseInt(str.substring(0, str.length() - 1));
      this.type = Integer.parseInt(str.substring(str.length() - 1));
      pattern = null;
    }
    else {
      // else an pattern string id type
      hash = Integer.MIN_VALUE; // pattern type ids shouldn't be used directly
      type = ANY_ID;
      try {
        // Any failure to parse a pattern component is reported as IllegalArgumentException.
        pattern = new IdPattern(str);
      } catch (Exception e) {
        throw new IllegalArgumentException("Invalid machine id string");
      }
    }
  }

  /**
   * Returns a MachineId representing this machine.
   *
   * @return a MachineId representing this machine
   */
  
  public static MachineId current() {
    return forThisMachine();
  }

  public static MachineId forThisMachine() {

    // The id is worked out once and kept in a static field, so later calls return the same id even
    // if the machine's addresses change.
    if (cached==null) {
      
        // Starting from DEFAULT_ID lets each later step test "cached==DEFAULT_ID" by reference to
        // see whether anything has been found yet.
        cached = DEFAULT_ID;
      
        // try an api call first
        String apiIdString = null;
        if (MachineInfo.getInstance().isApiAvailable()) {
    
          apiIdString = MachineInfo.getInstance().getApiId();
          if (apiIdString != null)
            cached = new MachineId(apiIdString, API_ID);
          
          // Reached with DEFAULT_ID still cached only when the API returned no id.
          if (cached==DEFAULT_ID) {
            // Didn't get an API ID. Do we have a MAC address to hash perhaps?  
            String macs[] = MachineInfo.getInstance().getMacAddresses();
            if (macs != null && macs.length>0 && macs[0]!=null) {
                cached = new MachineId(macs[0],MAC_ADDRESS);
            }
          }
        }
        
        // run a MAC address check
        if (MachineInfo.getInstance().isMacCheckEnabled()) {
          // When the MAC check is enabled, this block replaces whatever the API step found. Every
          // branch assigns a new id from the first listed MAC, the single MAC or the local host
          // string. A null local host string throws IllegalArgumentException from the constructor.
          String macs[] = MachineInfo.getInstance().getMacAddresses();
          if (macs != null) for (int i=0; i<macs.length; i++) {
              // Each address is logged with the same absolute hash the id would store, so it can
              // be compared with a license value.
              HeadwayLogger.info("getInstanceForThisMachine 1) Found MAC address \"" + macs[i] + "\" " + Math.abs(macs[i].hashCode()));
            }
          String mac = MachineInfo.getInstance().getMacAddress();
          if (mac != null && !mac.isEmpty()) HeadwayLogger.info("getInstanceForThisMachine 2) Found MAC address \"" + mac + "\" " + Math.abs(mac.hashCode()));
          if (macs != null && macs.length>0 && macs[0]!=null) {
              cached = new MachineId(macs[0],MAC_ADDRESS);
          } else if (mac != null && !mac.isEmpty()) {
              cached = new MachineId(mac,MAC_ADDRESS);
          } else {
              // without any MAC address, hash the local host string instead
            String str = MachineInfo.getInstance().getLocalHostString();
            cached = new MachineId(str,MAC_ADDRESS);                    
          }
            
          // Put Volume strings in after MACs
          if (cached==DEFAULT_ID) {
            String volStr = MachineInfo.getInstance().getWinVolumeString();
            if (volStr!=null) {
              cached = new MachineId(volStr,WIN_VOLUME);
            } else {
              HeadwayLogger.info("getWinVolumeString called but returned null");
            }
          }
      }
      
      // Reached only when neither earlier step produced an id. The order tried is: first listed
      // MAC, single MAC, fallback MAC, host or alternative address, IP, serial. The first non-null
      // value wins.
      if (cached==DEFAULT_ID) {
          
        boolean canUseIP6 = false;
        int hostMacType = HOST_NAME;
        
        if (MachineInfo.getInstance().isIp6Allowed()) {
          canUseIP6 = true;
        }
        
        // Alternative-address mode also allows IPv6 and records the result as ALT_ADDRESS instead
        // of HOST_NAME.
        if (MachineInfo.getInstance().useAltAddress()) {
          canUseIP6 = true;
          hostMacType = ALT_ADDRESS;
        }
        
        String[] macs = null;
        macs = MachineInfo.getInstance().getMacAddresses();
        // This is null for a null or empty array, and also when the first element itself is null.
        String mac = firstOf(macs);
        if (mac != null) {
          // using the first MAC address found
          cached = new MachineId(mac,MAC_ADDRESS);
          return cached;
        } else {
          // If no MAC addresses were found, try the single MAC address
          if (cached==DEFAULT_ID) {
            String macAddress = null;
            mac = MachineInfo.getInstance().getMacAddress();
            if (mac != null) {
              macAddress = mac;
              cached = new MachineId(macAddress,MAC_ADDRESS);
              return cached;
            } else {
              // then fall back to the alternative MAC address
              mac = MachineInfo.getInstance().getFallbackMacAddress();
              if (mac != null) {
                macAddress = mac;
                cached = new MachineId(macAddress,MAC_ADDRESS);
                return cached;
              }
            }
          } 
        }
        
        String hostOrAltMac = MachineInfo.getInstance().getHostOrAltAddress(canUseIP6);
        if (hostOrAltMac!=null) {
          cached = new MachineId(hostOrAltMac, hostMacType);
        } else {
          String ip = MachineInfo.getInstance().getIpAddress();
          if (ip == null) ip = firstOf(MachineInfo.getInstance().getIpAddresses());
          if (ip != null) {
            cached = new MachineId(ip, IP_ADDRESS);
          } else {
            // If the serial id is null too, DEFAULT_ID stays cached, and it matches only a
            // HULLABALOO_ID license.
            String id = MachineInfo.getInstance().getSerialId();
            if (id != null) {
              cached = new MachineId(id, SERIAL_ID);
            } // if no id, consider fail!
          } 
        } // if no macs, give up
      } 
    }
    return cached;
  }

  /**
   * Returns the first element, or null when the array is null or empty; the element returned may
   * itself be null.
   */
  private static String firstOf(String[] macs) {
    String mac = null;
    if (macs != null && macs.length > 0) {
      mac = macs[0];
    }
    return mac;
  }

  /**
   * Returns a string representation of the id in a legal format.
   *
   * @return a string representation of the id in a legal format
   */
  @Override
  public String toString() {
    // This is the inverse of the literal-string constructor. For example, hash 1234567 with type 0
    // gives "12345670". Pattern ids print as Integer.MIN_VALUE followed by 3.
    return String.valueOf(hash) + String.valueOf(type);
  }

  /**
   * Returns <code>true</code> if the supplied object is a machine id equal to this one.
   *
   * @param obj the object this is supposed to be equal to
   * @return <code>true</code> if the supplied object is a machine id equal to this one
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof MachineId))
      return false;
    MachineId other = (MachineId) obj;
    // The pattern is not compared, so any two pattern ids are equal to each other.
    return hash == other.hash && type == other.type;
  }

  /**
   * Returns the hash code for the machine id.
   *
   * @return the hash code for the machine id
   */
  @Override
  public int hashCode() {
    // Uses the same two fields as equals(), which keeps the two methods consistent.
    return hash + type;
  }

  /**
   * Returns <code>true</code> if this machine id is applicable for this computer.
   *
   * @return <code>true</code> if this machine id is applicable for this computer
   */
  public boolean isValidHere() {

    HeadwayLogger.info("Testing MachineID for this machine for type " + toString());
        
    // Each literal type is checked by building an id of the same type from this machine's current
    // value and comparing hash and type.
    if (HOST_NAME == this.type) {
      return matchesId(MachineInfo.getInstance().getHostName(), HOST_NAME);
    }
    else if (ALT_ADDRESS == this.type) {
      return matchesId(MachineInfo.getInstance().getHostOrAltAddress(true), ALT_ADDRESS);
    }
    else if (MAC_ADDRESS == this.type) {
      // test the MAC addresses first, then the single MAC address
      String macs[] = MachineInfo.getInstance().getMacAddresses();
      if (macs != null) for (int i=0; i<macs.length; i++) {
          HeadwayLogger.info("isValidForThisMachine: Found MAC address \"" + macs[i] + "\" " + Math.abs(macs[i].hashCode()));            
      }
      // A match on any listed MAC is enough; the single MAC address is tried only when none of
      // them match.
      if (macs != null && matchesAny(macs,MAC_ADDRESS)) {
        return true;
      } else {
        String pyMac = MachineInfo.getInstance().getMacAddress();
        if (pyMac != null && !pyMac.isEmpty()) {
          HeadwayLogger.info("isValidForThisMachine: Found API MAC address \"" + pyMac + "\" " + Math.abs(pyMac.hashCode()));
          return matchesId(pyMac,MAC_ADDRESS);
        } else {
            HeadwayLogger.info("isValidForThisMachine: No valid MAC addresses found");
            return false;
        }
      }
    }
    else if (IP_ADDRESS == this.type) {
      if (matchesId(MachineInfo.getInstance().getIpAddress(), IP_ADDRESS)) {
        return true;
      }
      else {
        return matchesAny(MachineInfo.getInstance().getIpAddresses(), IP_ADDRESS);
      }
    }
    else if (SERIAL_ID == this.type) {
      return matchesId(MachineInfo.getInstance().getSerialId(), SERIAL_ID);
    }
    else if (API_ID == this.type) {
      return matchesId(MachineInfo.getInstance().getApiId(), API_ID);
    }
    else if (WIN_VOLUME == this.type) {
      return matchesId(MachineInfo.getInstance().getWinVolumeString(), WIN_VOLUME);
    }
    else if (HULLABALOO_ID == this.type) {
      // Valid only when the id was built from the same value as DEFAULT_ID.
      return equals(DEFAULT_ID);
    }
    else if (ANY_ID == this.type) {
      // this is a pattern test
      if (matchesPattern(MachineInfo.getInstance().getPrimaryAddress())) {
        // A pattern id is valid if the primary address, or any listed or other address, fits the
        // pattern component by component.
        return true;
      }
      String ids[] = MachineInfo.getInstance().getAddresses();
      for (int i = 0; i < ids.length; i++) {
        if (matchesPattern(ids[i])) {
          return true;
        }
      }
      ids = MachineInfo.getInstance().getOtherAddresses();
      for (int i = 0; i < ids.length; i++) {
        if (matchesPattern(ids[i])) {
          return true;
        }
      }

      return false;
    }
    else {
      return false;
    }
  }

  /**
   * Returns <code>true</code> if this id matches the id encoded as a string of the specified type, or <code>false</code>
   * if not.
   *
   * @param s    the String representation of the alternate MachineId
   * @param type the type of the other MachineId
   * @return <code>true</code> if this id matches the id or <code>false</code> if not
   */
  private boolean matchesId(String s, int type) {
    // A null value never matches.
    return s == null ? false : equals(new MachineId(s, type));
  }

  /**
   * The array must not be null; null elements never match.
   */
  private boolean matchesAny(String[] ids, int type) {
    for (int i=0; i<ids.length; i++)
      if (matchesId(ids[i],type))
        return true;
    return false;
  }
  /**
   * Returns true if this id matches the supplied pattern.
   *
   * @param p the pattern to test against
   * @return true if this id matches the supplied pattern
   */
  private boolean matchesPattern(String p) {
    try {
      // A null or non-numeric address makes parsing throw, which counts as no match.
      return pattern.covers(new IdPattern(p));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * A class representing an address pattern where any individual component can be a
   * wildcard *. Two patterns match if they have the same number of components and no
   * pair of components that are both not wildcards differ.
   */
  private class IdPattern {
    /**
     * The components of the pattern. -1 is used to represent *.
     */
    final int parts[];

    /**
     * Constructor.
     *
     * @param s the String representation of the address pattern
     */
    IdPattern(String s) throws Exception {
      // StringTokenizer skips empty tokens, so "1..2" has two parts. For example, "10.*.3" gives
      // {10, -1, 3}, and a non-numeric part throws NumberFormatException.
      StringTokenizer st = new StringTokenizer(s, ".");
      parts = new int[st.countTokens()];
      for (int i = 0; i < parts.length; i++) {
        String t = st.nextToken();
        if (t.equals("*")) {
          parts[i] = -1;
        }
        else {
          // Taking the absolute value keeps -1 free to stand for the wildcard.
          parts[i] = Math.abs(Integer.parseInt(t));
        }
      }
    }

    /**
     * Returns true if this pattern does not conflict with the other.
     *
     * @param other the pattern to test this against
     */
    public boolean covers(IdPattern other) {
      // Patterns with different component counts never match, so "10.*" does not cover "10.1.2".
      // The test gives the same answer whichever pattern it is called on.
      if (parts.length == other.parts.length) {
        for (int i = 0; i < parts.length; i++) {
          if (parts[i] != -1 && other.parts[i] != -1 && parts[i] != other.parts[i]) {
            return false; // conflict
          }
        }
        return true;
      }
      else {
        return false;
      }
    }
  }
}
