/*
 * Declares a public class with no fields or methods.
 */
package tw.telvotix.qrcode;

public class static_structure {
}
