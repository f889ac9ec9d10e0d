/*
 * Tests the Fourier watermark through the menus. znakuj opens a PNG, sets the dialog's first two
 * sliders and clicks Znakuj, with a yes answer queued in advance; the watermark file obraz.znak
 * and the marked image obraz_znak.png are then read from the same folder. Checking opens an image
 * and picks the .znak file, and the single reported message holds either a correlation percentage
 * or a size error. One case recomputes the blue channel's DCT to confirm which coefficients were
 * recorded.
 */
package jalvarel.dawid;

import static jalvarel.dawid.Pomocnik.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.emory.mathcs.jtransforms.dct.DoubleDCT_2D;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZnakWodnyFourierTest {

	@TempDir
	File katalog;

	BufferedImage obraz = obrazTestowy(64, 48);

	// Otwiera obraz, ustawia suwaki "Fourier - wstaw" i klika "Znakuj", zgadzając się na zapis.
	private void znakuj(int k, int alfaDziesiate) throws Exception {
		otworz(zapiszPng(obraz, new File(katalog, "obraz.png")));
		czekaj(menu("Fourier - wstaw"));
		ZnakWodnyFourier dialog = czekajNa(ZnakWodnyFourier.class);
		List<JSlider> suwaki = wszystkie(dialog.getContentPane(), JSlider.class);
		naEdt(() -> {
			// Slider order matters: the first takes alpha in tenths, the second the number k of
			// marked coefficients.
			suwaki.get(0).setValue(alfaDziesiate);
			suwaki.get(1).setValue(k);
		});
		// Queued before the click, so the helper's timer gives YES to the question the handler
		// asks.
		odpowiedzi.add(JOptionPane.YES_OPTION);
		czekaj(kliknij(przycisk(dialog, "Znakuj")));
		assertFalse(dialog.isShowing());
	}

	private String[] wartosciZnaku() throws Exception {
		return linieZnaku().get(0).split(",");
	}

	private List<String> linieZnaku() throws Exception {
		return Files.readAllLines(new File(katalog, "obraz.znak").toPath());
	}

	// Procent z komunikatu "...wynosi:\n98.77%"
	private static double procent(String komunikat) {
		// Takes the text after the first newline and drops the trailing percent sign; for example
		// "...wynosi:\n98.77%" gives 98.77.
		return Double.parseDouble(komunikat.substring(komunikat.indexOf('\n') + 1, komunikat.length() - 1));
	}

	@Test
	void znakowanieISprawdzenie() throws Exception {
		znakuj(30, 1);
		assertFalse(Arrays.equals(piksele(obraz), piksele(Obraz.image)));
		assertArrayEquals(piksele(Obraz.image), piksele(Okno.imageOrigin));
		// The first line of obraz.znak holds comma-separated values, one per marked coefficient,
		// so k=30 gives 30 values.
		assertEquals(30, wartosciZnaku().length);
		File oznakowany = new File(katalog, "obraz_znak.png");
		assertArrayEquals(piksele(Obraz.image), piksele(ImageIO.read(oznakowany)));

		otworz(oznakowany);
		czekaj(menu("Fourier - sprawdź", new File(katalog, "obraz.znak")));
		assertEquals(1, komunikaty.size());
		assertTrue(komunikaty.get(0).startsWith("Wartość korelacji obrazu"), komunikaty.get(0));
		assertTrue(komunikaty.get(0).endsWith("%"));
		assertTrue(procent(komunikaty.get(0)) > 40, komunikaty.get(0));

		// Nieoznakowany oryginał nie koreluje ze znakiem.
		otworz(new File(katalog, "obraz.png"));
		czekaj(menu("Fourier - sprawdź", new File(katalog, "obraz.znak")));
		assertEquals(1, komunikaty.size());
		assertEquals(0.0, procent(komunikaty.get(0)), komunikaty.get(0));
	}

	@Test
	void znakWNajwiekszychCoDoModuluWspolczynnikach() throws Exception {
		znakuj(150, 3);
		double[][] niebieski = new double[64][48];
		for(int x = 0; x < 64; x++)
			for(int y = 0; y < 48; y++)
				niebieski[x][y] = obraz.getRGB(x, y) & 0xFF;
		// With the scaling flag set, JTransforms computes the scaled DCT, and the seventh line of
		// the file must hold the 150 largest magnitudes of that transform.
		new DoubleDCT_2D(64, 48).forward(niebieski, true);
		double[] wszystkie = Arrays.stream(niebieski).flatMapToDouble(Arrays::stream).map(Math::abs).sorted().toArray();
		double[] zapisane = Arrays.stream(linieZnaku().get(6).split(";")).mapToDouble(Double::parseDouble).map(Math::abs).sorted().toArray();
		// Both sides are sorted absolute values, so only the set of magnitudes is compared, not
		// their positions or signs.
		assertArrayEquals(Arrays.copyOfRange(wszystkie, wszystkie.length - 150, wszystkie.length), zapisane);
	}

	@Test
	void najmniejszeKZnakuje() throws Exception {
		znakuj(1, 5);
		assertEquals(1, wartosciZnaku().length);
		// Znak przesuwa każdy piksel o średnią * 0.5 * w, co przy |w| < 0.01 daje mniej niż pół poziomu.
		assertTrue(Math.abs(Double.parseDouble(wartosciZnaku()[0])) < 0.01 || !Arrays.equals(piksele(obraz), piksele(Obraz.image)));
	}

	@Test
	void mniejszyObrazDajeBladWymiaru() throws Exception {
		znakuj(150, 3);
		otworz(zapiszPng(obrazTestowy(8, 8), new File(katalog, "maly.png")));
		czekaj(menu("Fourier - sprawdź", new File(katalog, "obraz.znak")));
		assertEquals(1, komunikaty.size());
		assertTrue(komunikaty.get(0).contains("Wymiar obrazu przekazany do porównania jest różny"));
	}
}
