package jalvarel.dawid;

/**
 * Obiekt reprezentuje listę wartości dla bloku 8x8 przetwarzany przez DCT/IDCT w kolejnych etapach
 * 
 * @param blok Lista wartości pixeli z bloku 8x8
 * 
 */
public class Blok8x8 {
	
	/**
	 * The array passed in is kept as is, not copied; it is indexed [row][column] with 8 of each.
	 */
	public double [][] blok;
	
	public Blok8x8(){
		blok = new double[8][8];
	}
	
	public Blok8x8(double [][] blok){
		if(blok.length == 8 && blok[0].length == 8)
			this.blok = blok;
		else
			System.out.println("Blok nie ma wymiarów 8x8");
	}
}
