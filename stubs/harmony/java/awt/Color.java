/*
 * Stand-in for the colour class of the Android port of iText. On the JVM, iText 2.1.7 takes
 * java.awt.Color, so this one only extends it with the constructors the PDF code calls.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

	public Color(int rgb) {
		super(rgb);
	}

	public Color(int r, int g, int b, int a) {
		super(r, g, b, a);
	}
}
