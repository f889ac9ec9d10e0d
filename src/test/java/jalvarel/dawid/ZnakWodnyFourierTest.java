package jalvarel.dawid;

import static jalvarel.dawid.Pomocnik.*;
import static org.junit.jupiter.api.Assertions.*;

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
			suwaki.get(0).setValue(alfaDziesiate);
			suwaki.get(1).setValue(k);
		});
		odpowiedzi.add(JOptionPane.YES_OPTION);
		czekaj(kliknij(przycisk(dialog, "Znakuj")));
		assertFalse(dialog.isShowing());
	}

	private String[] wartosciZnaku() throws Exception {
		return Files.readAllLines(new File(katalog, "obraz.znak").toPath()).get(0).split(",");
	}

	@Test
	void znakowanieISprawdzenie() throws Exception {
		znakuj(150, 3);
		assertFalse(Arrays.equals(piksele(obraz), piksele(Obraz.image)));
		assertArrayEquals(piksele(Obraz.image), piksele(Okno.imageOrigin));
		assertEquals(150, wartosciZnaku().length);
		File oznakowany = new File(katalog, "obraz_znak.png");
		assertArrayEquals(piksele(Obraz.image), piksele(ImageIO.read(oznakowany)));

		otworz(oznakowany);
		czekaj(menu("Fourier - sprawdź", new File(katalog, "obraz.znak")));
		assertEquals(1, komunikaty.size());
		assertTrue(komunikaty.get(0).startsWith("Wartość korelacji obrazu"), komunikaty.get(0));
		assertTrue(komunikaty.get(0).endsWith("%"));
	}

	@Test
	void najmniejszeKZnakuje() throws Exception {
		znakuj(1, 5);
		assertEquals(1, wartosciZnaku().length);
		assertFalse(Arrays.equals(piksele(obraz), piksele(Obraz.image)));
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
