/*
 * Runs lossy compression end to end through the real menus: it opens a PNG, sets the compression
 * dialog's first slider and clicks Konwertuj, then lists the entries of the zip-format .dawid
 * file. It then opens another image and decompresses the file. The decoded image must match the
 * original's size, stay within a mean per-channel difference, and become the accepted image. A
 * separate case checks the message for a missing file.
 */
package jalvarel.dawid;

import static jalvarel.dawid.Pomocnik.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KompresjaStratnaTest {

	@TempDir
	File katalog;

	BufferedImage obraz = obrazTestowy(64, 48);

	// Kompresja przez "Kompresja stratna" i "Konwertuj", potem dekompresja przez "Dekompresja".
	private List<String> kompresujIOdkoduj(int ql) throws Exception {
		otworz(zapiszPng(obraz, new File(katalog, "obraz.png")));
		CompletableFuture<Void> menu = menu("Kompresja stratna");
		KompresjaStratna dialog = czekajNa(KompresjaStratna.class);
		// The first slider sets ql; the entry checks in the callers expect 99 to produce the Plus
		// files and 50 not to.
		naEdt(() -> wszystkie(dialog.getContentPane(), JSlider.class).get(0).setValue(ql));
		naEdt(przycisk(dialog, "Konwertuj")::doClick);
		czekaj(menu);
		File dawid = new File(katalog, "obraz.dawid");
		assertTrue(komunikaty.get(0).startsWith("Kompresja wykonana pomyślnie!"));
		List<String> wpisy = new ArrayList<>();
		try(ZipInputStream zip = new ZipInputStream(new FileInputStream(dawid))) {
			for(ZipEntry e; (e = zip.getNextEntry()) != null; )
				wpisy.add(e.getName());
		}

		// Opening an image of a different size first shows that the decoded size comes from the
		// .dawid file, not from the current picture.
		otworz(zapiszPng(obrazTestowy(16, 8), new File(katalog, "inny.png")));
		czekaj(menu("Dekompresja", dawid));
		assertTrue(komunikaty.isEmpty(), komunikaty::toString);
		assertEquals(dawid.getPath(), Obraz.imagePath);
		assertEquals(obraz.getWidth(), Obraz.image.getWidth());
		assertEquals(obraz.getHeight(), Obraz.image.getHeight());
		int[] przed = piksele(obraz), po = piksele(Obraz.image);
		// Shifts 0, 8 and 16 select blue, green and red in turn; the mean absolute difference per
		// pixel must stay under 12 levels.
		for(int kanal = 0; kanal < 24; kanal += 8) {
			double roznica = 0;
			for(int i = 0; i < przed.length; i++)
				roznica += Math.abs(((przed[i] >> kanal) & 0xFF) - ((po[i] >> kanal) & 0xFF));
			// Format obcina wartości na każdym etapie, więc obraz nieco ciemnieje.
			assertTrue(roznica / przed.length < 12, "średnia różnica " + roznica / przed.length);
		}
		// Odkodowany obraz jest zaakceptowany, więc przywrocObraz do niego wraca.
		Okno.przywrocObraz();
		assertArrayEquals(po, piksele(Obraz.image));
		return wpisy;
	}

	@Test
	void kompresjaIDekompresjaQL50() throws Exception {
		assertEquals(List.of("L.txt", "a.txt", "b.txt"), kompresujIOdkoduj(50));
	}

	@Test
	void duzeWspolczynnikiWPlikachPlus() throws Exception {
		assertEquals(List.of("L.txt", "a.txt", "b.txt", "LPlus.txt", "aPlus.txt", "bPlus.txt"), kompresujIOdkoduj(99));
	}

	@Test
	void obrazWiekszyNiz1016Pikseli() throws Exception {
		// 129 bloków mieści się w jednym bajcie, 255 i więcej zapisuje się trzema.
		obraz = obrazTestowy(1032, 8);
		kompresujIOdkoduj(50);
		obraz = obrazTestowy(8, 2040);
		kompresujIOdkoduj(50);
	}

	@Test
	void brakPlikuDajeBladOdczytu() throws Exception {
		okno();
		// The decompression dialog gets its file through Obraz.imagePath, the same way the
		// Dekompresja menu item passes it.
		Obraz.imagePath = new File(katalog, "brak.dawid").getPath();
		komunikaty.clear();
		KompresjaStratna[] dekompresja = new KompresjaStratna[1];
		// Built on the event thread so that the message it shows is answered by the helper's timer
		// while invokeAndWait waits.
		naEdt(() -> {
			try {
				dekompresja[0] = new KompresjaStratna(okno(), KompresjaStratna.DEKOMPRESJA);
			} catch(Exception e) {
				throw new AssertionError(e);
			}
		});
		assertFalse(dekompresja[0].checkGotowe());
		assertTrue(komunikaty.contains("Odczyt pliku nie powiódł się :("), komunikaty::toString);
	}
}
