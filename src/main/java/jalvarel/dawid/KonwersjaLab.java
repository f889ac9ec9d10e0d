/*
 * Converts the shared Obraz.image between sRGB and CIE L*a*b* with a D65 white, keeping each
 * channel in its own float array indexed [x][y]. konwertujDoLab must run first, because it
 * allocates the arrays from the current image size. konwertujDoRGB then walks those arrays and
 * writes pixels back into Obraz.image through linear RGB and XYZ.
 */
package jalvarel.dawid;

import java.awt.Color;

import javax.swing.JFrame;

/**
  *  Konwersja kolorów Obraz.image między sRGB a CIE L*a*b* (biel D65)
  */
public class KonwersjaLab {

	/**
	  *  Składowe L (0..100), a i b, indeksowane [x][y]
	  */
	public float [][] lTab, aTab, bTab;

	// Biel odniesienia D65
	private static final double XN = 0.95047, YN = 1.0, ZN = 1.08883;
	/**
	 * Threshold of the piecewise Lab function: below DELTA cubed, f uses a straight line instead
	 * of the cube root, so very dark values stay continuous.
	 */
	private static final double DELTA = 6.0/29;

	/**
	  *  Konstruktor - nie potrzebuje obrazu, tablice powstają przy konwersji
	  * @param parent okno nadrzędne (nieużywane)
	  * @param type 0 - przed kompresją, 1 - przed dekompresją
	  */
	public KonwersjaLab(JFrame parent, int type) {
	}

	/**
	  *  Wypełnia tablice Lab na podstawie Obraz.image
	  */
	public void konwertujDoLab() {
		int szerokosc = Obraz.image.getWidth();
		int wysokosc = Obraz.image.getHeight();
		lTab = new float[szerokosc][wysokosc];
		aTab = new float[szerokosc][wysokosc];
		bTab = new float[szerokosc][wysokosc];
		for(int x=0; x < szerokosc; x++){
			for(int y=0; y < wysokosc; y++){
				// The alpha flag keeps the high byte, but only red, green and blue feed the
				// conversion, and konwertujDoRGB writes every pixel back as opaque.
				Color color = new Color(Obraz.image.getRGB(x,y), true);
				double r = liniowa(color.getRed());
				double g = liniowa(color.getGreen());
				double b = liniowa(color.getBlue());
				// Each matrix row turns linear RGB into X, Y or Z, divided by the white point; for
				// white (255,255,255) all three ratios are about 1, so L is about 100 and a and b
				// are near 0.
				double fx = f((0.4124564*r + 0.3575761*g + 0.1804375*b) / XN);
				double fy = f((0.2126729*r + 0.7151522*g + 0.0721750*b) / YN);
				double fz = f((0.0193339*r + 0.1191920*g + 0.9503041*b) / ZN);
				lTab[x][y] = (float)(116*fy - 16);
				aTab[x][y] = (float)(500*(fx - fy));
				bTab[x][y] = (float)(200*(fy - fz));
			}
		}
	}

	/**
	  *  Zapisuje tablice Lab do Obraz.image jako sRGB
	  */
	public void konwertujDoRGB() {
		// Sizes come from lTab, not from the image, so Obraz.image must be at least as large as
		// the arrays or setRGB throws outside its bounds.
		for(int x=0; x < lTab.length; x++){
			for(int y=0; y < lTab[x].length; y++){
				double fy = (lTab[x][y] + 16) / 116.;
				double X = XN * fOdwrotna(fy + aTab[x][y] / 500.);
				double Y = YN * fOdwrotna(fy);
				double Z = ZN * fOdwrotna(fy - bTab[x][y] / 200.);
				// Lab values outside the sRGB gamut give channels below 0 or above 255 after
				// gamma, and obetnij256 clamps them before packing.
				int r = Fje.obetnij256(gamma(3.2404542*X - 1.5371385*Y - 0.4985314*Z));
				int g = Fje.obetnij256(gamma(-0.9692660*X + 1.8760108*Y + 0.0415560*Z));
				int b = Fje.obetnij256(gamma(0.0556434*X - 0.2040259*Y + 1.0572252*Z));
				Obraz.image.setRGB(x, y, Fje.jrgb(r, g, b));
			}
		}
	}

	// Składowa sRGB 0..255 do wartości liniowej 0..1
	private static double liniowa(int c) {
		double v = c / 255.;
		return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
	}

	// Wartość liniowa do składowej sRGB 0..255 (przed obcięciem)
	private static int gamma(double v) {
		double c = v <= 0.0031308 ? 12.92 * v : 1.055 * Math.pow(v, 1 / 2.4) - 0.055;
		return (int) Math.round(c * 255);
	}

	private static double f(double t) {
		return t > DELTA*DELTA*DELTA ? Math.cbrt(t) : t / (3*DELTA*DELTA) + 4.0/29;
	}

	private static double fOdwrotna(double t) {
		return t > DELTA ? t*t*t : 3*DELTA*DELTA * (t - 4.0/29);
	}
}
