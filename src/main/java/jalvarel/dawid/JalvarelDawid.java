package jalvarel.dawid;

/**
 * Klasa startująca - uruchamiająca Okno
 */

public class JalvarelDawid {

	/**
	 * Entry point that only creates the main window and shows it.
	 */
	public static void main(String[] args) {
		Okno window = new Okno();
		window.setVisible(true);
	}
}
