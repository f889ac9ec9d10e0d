/*
 * Checks opening through the Otwórz obraz menu. A valid PNG becomes both the shown image and
 * imageOrigin, as separate copies, and its path is stored. A non-image file, or a cancelled
 * chooser, leaves all three static fields as they were.
 */
package jalvarel.dawid;

import static jalvarel.dawid.Pomocnik.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OknoTest {

	@TempDir
	File katalog;

	@Test
	void otwarciePngPokazujeObrazIZapamietujeGo() throws Exception {
		BufferedImage obraz = obrazTestowy(30, 20);
		File plik = zapiszPng(obraz, new File(katalog, "obraz.png"));

		otworz(plik);

		assertEquals(30, Obraz.image.getWidth());
		assertEquals(20, Obraz.image.getHeight());
		assertArrayEquals(piksele(obraz), piksele(Obraz.image));
		assertArrayEquals(piksele(obraz), piksele(Okno.imageOrigin));
		// Separate objects matter, because dialogs edit Obraz.image while cancelling restores from
		// imageOrigin.
		assertNotSame(Okno.imageOrigin, Obraz.image);
		assertEquals(plik.getPath(), Obraz.imagePath);
	}

	@Test
	void plikNieObrazIAnulowanyWyborNicNieZmieniaja() throws Exception {
		otworz(zapiszPng(obrazTestowy(16, 16), new File(katalog, "obraz.png")));
		BufferedImage image = Obraz.image, origin = Okno.imageOrigin;
		String path = Obraz.imagePath;
		File tekst = new File(katalog, "tekst.png");
		Files.writeString(tekst.toPath(), "to nie jest obraz");

		otworz(tekst);
		assertEquals(1, komunikaty.size());
		assertEquals("Odczyt pliku nie powiódł się :(", komunikaty.get(0));

		// The answer string is not a File, so the helper cancels the chooser.
		czekaj(menu("Otwórz obraz", "anuluj"));
		assertTrue(komunikaty.isEmpty());

		assertSame(image, Obraz.image);
		assertSame(origin, Okno.imageOrigin);
		assertEquals(path, Obraz.imagePath);
	}
}
