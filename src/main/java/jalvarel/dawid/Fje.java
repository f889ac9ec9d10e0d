/*
 * Static helpers for the dialogs: pack an opaque RGB pixel, and clamp values to 0..255 or to the
 * signed byte range.
 */
package jalvarel.dawid;

/**
  *  Funkcje pomocnicze wspólne dla dialogów
  */
public class Fje {

	/**
	  *  Składa nieprzezroczysty kolor RGB do metody setRGB
	  */
	public static int jrgb(int r, int g, int b) {
		// Each component must already lie in 0..255, since nothing is masked; for example
		// jrgb(255, 0, 0) gives 0xFFFF0000.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/**
	  *  Obcina wartość do zakresu 0..255
	  */
	public static int obetnij256(int wartosc) {
		return Math.max(0, Math.min(255, wartosc));
	}

	/**
	  *  Obcina wartość do zakresu -128..127 i zwraca ją jako byte
	  */
	public static byte obetnijDoByte(double wartosc) {
		return (byte) Math.max(-128, Math.min(127, wartosc));
	}
}
