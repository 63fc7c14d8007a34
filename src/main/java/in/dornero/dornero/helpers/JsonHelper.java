/*
 * Declares an empty helper class with no fields or methods.
 */
package in.dornero.dornero.helpers;

public class JsonHelper {
}
