/*
 * Empty public class in package y with no members.
 */
package y;

public class DoNotObfuscateThisYFilesClass {
	
}
