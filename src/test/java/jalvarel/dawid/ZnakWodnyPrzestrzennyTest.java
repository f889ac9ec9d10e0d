/*
 * Tests the spatial watermark dialog. Before each case a 6x4 gradient logo is saved, a 40x30 image
 * is opened, and the dialog is started with that logo while the menu future stays pending. Slider
 * changes are checked on Obraz.image right away, for placement, blending, and the effect of Zapisz
 * and Anuluj on imageOrigin.
 */
package jalvarel.dawid;

import static jalvarel.dawid.Pomocnik.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZnakWodnyPrzestrzennyTest {

	@TempDir
	File katalog;

	BufferedImage obraz = obrazTestowy(40, 30);
	BufferedImage logo = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
	/**
	 * Awaited after Zapisz or Anuluj, once the handler that showed the dialog has returned.
	 */
	CompletableFuture<Void> menu;
	ZnakWodnyPrzestrzenny dialog;
	List<JSlider> suwaki;

	@BeforeEach
	void otworzDialog() throws Exception {
		for(int x = 0; x < 6; x++)
			for(int y = 0; y < 4; y++)
				logo.setRGB(x, y, Fje.jrgb(250 - x * 20, 10 + y * 30, 200));
		otworz(zapiszPng(obraz, new File(katalog, "obraz.png")));
		menu = menu("Przestrzenny", zapiszPng(logo, new File(katalog, "logo.png")));
		dialog = czekajNa(ZnakWodnyPrzestrzenny.class);
		suwaki = wszystkie(dialog.getContentPane(), JSlider.class);
	}

	// Kolejność suwaków w dialogu: wysokość, szerokość, alfa.
	private void ustaw(int alfa, int dx, int dy) throws Exception {
		naEdt(() -> {
			suwaki.get(2).setValue(alfa);
			suwaki.get(1).setValue(dx);
			suwaki.get(0).setValue(dy);
		});
	}

	@Test
	void logoPrzesunieteIPrzenikajace() throws Exception {
		ustaw(100, 10, 5);
		// At alpha 100 the logo replaces pixels exactly: offset (10,5) puts logo (0,0) at that
		// point and logo (5,3) at (15,8), while points just outside stay unchanged.
		assertEquals(logo.getRGB(0, 0), Obraz.image.getRGB(10, 5));
		assertEquals(logo.getRGB(5, 3), Obraz.image.getRGB(15, 8));
		for(int[] p : new int[][] {{9, 5}, {10, 4}, {16, 5}, {10, 9}})
			assertEquals(obraz.getRGB(p[0], p[1]), Obraz.image.getRGB(p[0], p[1]));

		ustaw(30, 10, 5);
		Color o = new Color(obraz.getRGB(12, 6)), l = new Color(logo.getRGB(2, 1));
		Color wynik = new Color(Obraz.image.getRGB(12, 6));
		// At alpha 30 each channel is 0.7 of the image plus 0.3 of the logo, truncated; for
		// example 0.7*101 + 0.3*50 = 85.7 gives 85.
		assertEquals((int) (0.7 * o.getRed() + 0.3 * l.getRed()), wynik.getRed());
		assertEquals((int) (0.7 * o.getGreen() + 0.3 * l.getGreen()), wynik.getGreen());
		assertEquals((int) (0.7 * o.getBlue() + 0.3 * l.getBlue()), wynik.getBlue());

		naEdt(przycisk(dialog, "Zapisz")::doClick);
		czekaj(menu);
		assertFalse(dialog.isShowing());
		assertEquals(wynik.getRGB() & 0xFFFFFF, Okno.imageOrigin.getRGB(12, 6) & 0xFFFFFF);
		assertArrayEquals(piksele(Obraz.image), piksele(Okno.imageOrigin));
	}

	@Test
	void anulujPrzywracaZaakceptowanyObraz() throws Exception {
		ustaw(100, 0, 0);
		naEdt(przycisk(dialog, "Anuluj")::doClick);
		czekaj(menu);
		assertFalse(dialog.isShowing());
		assertArrayEquals(piksele(obraz), piksele(Obraz.image));
		assertArrayEquals(piksele(obraz), piksele(Okno.imageOrigin));
	}
}
