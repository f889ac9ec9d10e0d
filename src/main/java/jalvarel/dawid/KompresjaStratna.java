/*
 * Compresses the loaded image lossily into a zip file with the .dawid extension, and decodes such
 * a file back into the window, in the manner of JPEG. Encoding takes Lab bytes from KonwersjaLab
 * and cuts each channel into 8x8 blocks. It then applies a scaled DCT and divides by luminance or
 * chrominance tables scaled by the user's QL. Values that overflow a byte are clamped, with a
 * separate factor kept, and each block is ordered by zigzag before the L, a, b and optional Plus
 * entries are written. Decoding runs the same chain backwards inside the constructor, and
 * checkGotowe reports whether it finished. Each stage passes its result to the next through shared
 * fields, so the stages must run in the order kompresja and deKompresja call them.
 */
package jalvarel.dawid;

import edu.emory.mathcs.jtransforms.dct.DoubleDCT_2D;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog that either asks for QL and writes a compressed file (KOMPRESJA) or reads one back
 * into the image at once (DEKOMPRESJA). Both paths use WYMIAR_BLOKU by WYMIAR_BLOKU blocks, which
 * must match the 8x8 that Blok8x8 holds.
 */
public class KompresjaStratna extends JDialog implements ChangeListener, ActionListener 
{
    /**
     * The constructor branches on these; any other value builds a dialog with neither the QL
     * controls nor decoded data.
     */
    public static final int KOMPRESJA = 0; //stałe określające tryb pracy - kompresja, dekompresja
    public static final int DEKOMPRESJA = 1;
    
    /**
     * In compression they come from Obraz.image; in decompression dekompresuj sets them to block
     * counts times 8, so a decoded image's sides are always multiples of 8.
     */
    private int szerokoscObrazu; //szerokość i wysokość wczytanego obrazu
    private int wysokoscObrazu;
    /**
     * Also fixes the DCT size, while the zigzag arrays, the zigZag table and the reader hardcode
     * 64 = 8*8 values per block, so all of these must change together.
     */
    private static final int WYMIAR_BLOKU = 8; //rozmiar bloku DCT
    private JSlider qlSlider; //slider współczynnika skalującego
    private String qlText; //opis slidera
    /**
     * Slider range is 1..99; setQmatrix reads it, and kompresuj writes it as one byte so the
     * reader can rebuild the same matrices.
     */
    private int qlValue = 50; //wartość slidera
    private JLabel qlLabel; //etykieta pokazująca wartość slidera
    private JButton konwertujButton; //przycisk rozpoczynający process kompresji
    /**
     * A single transform object serves every block of all three channels; forward and inverse
     * overwrite the 8x8 double array they are given.
     */
    private DoubleDCT_2D DCT = new DoubleDCT_2D(WYMIAR_BLOKU, WYMIAR_BLOKU); //DCT
    private int[][] red; //tablice kolorów
    private int[][] green;
    private int[][] blue;
    private KonwersjaLab lab; //obiekt odpowiedzialny za konwersję kolorów
    private byte[][] lTab; //tablice ze składowymi kolorów Lab
    private byte[][] aTab;
    private byte[][] bTab;
    private Blok8x8[][] lBloki; //bloki Blok8x8
    private Blok8x8[][] aBloki;
    private Blok8x8[][] bBloki;
    /**
     * Hold the tables scaled for the current qlValue; setQmatrix rebuilds them from the base
     * values on every call.
     */
    private double[][] QlMatrix; //macierze kwantyzacji
    private double[][] QcMatrix;
    private Blok8x8[][] lKwant; //macierze wartości kwantje
    private Blok8x8[][] aKwant;
    private Blok8x8[][] bKwant;
    /**
     * Per-coefficient overflow factors filled by sprawdzCzyByteWystarczyPlus: 1 where the
     * quantized value fits in a byte, otherwise |value|/127.
     */
    private Blok8x8[][] lKwantPlus; //macierze kwantje
    private Blok8x8[][] aKwantPlus;
    private Blok8x8[][] bKwantPlus;
    private byte[][] zigZag; //macierz zigZag
    /**
     * One 64-byte sequence per block, indexed [block column][block row][position]; these arrays
     * are what go into the zip entries.
     */
    private byte[][][] lZigZag; //macierze bloków po zigZagu
    private byte[][][] aZigZag;
    private byte[][][] bZigZag;
    private byte[][][] lZigZagPlus; //macierze wartości kwantje po zigZagu
    private byte[][][] aZigZagPlus;
    private byte[][][] bZigZagPlus;
    /**
     * Filled only when byteStarczy is false: each byte times its Plus factor, still in zigzag
     * order, for invertZigZag to place back into blocks.
     */
    private double[][][] lOdzysk; //macierze odzyskanych wartości kwantje
    private double[][][] aOdzysk;
    private double[][][] bOdzysk;
    /**
     * Holds KOMPRESJA or DEKOMPRESJA as passed in; stateChanged checks it before touching the
     * slider.
     */
    private int type;
    private boolean blad = false; //zmienna zawierająca informacje czy proces dekompresji zakończył sie sukcesem
    /**
     * Set true only at the end of the compression setup, so stateChanged ignores events until the
     * slider and label exist.
     */
    private boolean wywolanoKonstruktor = false; 
    private boolean gotowe = false; //zmienna sygnalizująca wykonanie procesu dekompresji
    /**
     * Starts true and compression only ever clears it; decompression takes it from the first byte
     * of the L entry, and it decides whether the Plus entries are read and multiplied in.
     */
    private boolean byteStarczy = true; //zmienna sygnalizująca czy potrzebna bbyła obsługa dużych wartości kwantje

    /**
     * In KOMPRESJA mode it only builds the QL dialog and the work arrays, and nothing is encoded
     * until the button fires. In DEKOMPRESJA mode the whole decode runs here before the
     * constructor returns.
     */
    KompresjaStratna(JFrame parent, int type) throws FileNotFoundException, IOException //konstruktor
    {
        super(parent, "Kompresja stratna", true);
        this.type = type;
        
        //sprawdzane są macierze kwantyzacji dla różnych wartości QL
        for(int i=1; i<100; ++i)
        {
            qlValue = i;
            setQmatrix();
        }
        // setQmatrix starts each call from the base tables, so the loop's calls do not compound;
        // kwantyzacja and dekwantyzacja recompute the matrices from whatever qlValue holds when
        // they run.
        qlValue = 50;
        
        if(type == KOMPRESJA) //jeśli zadaniem jest kompresja
        {
            setSize(400,150); //wielkość panela wybouru QL
            // Obraz.image must already hold the image, since its size fixes the arrays allocated
            // next.
            szerokoscObrazu = Obraz.image.getWidth();
            wysokoscObrazu = Obraz.image.getHeight();
            initValues(); //przydzielenie pamieciło dla danych
            initQLmatrix(); //utworzenie macierzy kwantyzacji
            initQCmatrix();
            lab = new KonwersjaLab(null, 0); //utworzenie obiektu do konwersji LAB
            qlSlider = new JSlider(JSlider.HORIZONTAL, 1, 99, 50); //slider qulity loss
            qlText = "QL = "; //opis slidera
            qlValue = qlSlider.getValue(); //wartość slidera
            qlLabel = new JLabel( qlText + qlValue ); //warstwa opisująca
            qlLabel.setHorizontalAlignment(JLabel.CENTER);
            konwertujButton = new JButton("Konwertuj"); //przycisk rozpoczynający konwersję
            setLayout(new GridLayout(3,1,20,20)); //ustawienie layoutu
            add(qlLabel); //dodanie opisu
            add(qlSlider); //dodanie slider
            add(konwertujButton);  //dodanie przycisku
            qlSlider.addChangeListener(this); //poinformowanie slidera o ojekcie nasłuchującym
            konwertujButton.addActionListener(this); //poinformowanie przycisku o ojekcie nasłuchującym
            wywolanoKonstruktor = true; //ustawinie zmiennej sygnalizującej wykonanie przygotowań
        }
        
        else if(type == DEKOMPRESJA) //jeśli zadaniem jest dekompresja
        {
            lab = new KonwersjaLab(null, 1); //utworzenie obiektu to tronwersji LAB
            // deKompresja runs first because it sets szerokoscObrazu and wysokoscObrazu from the
            // file; initValues then allocates lTab, aTab, bTab and the colour arrays at that
            // decoded size.
            deKompresja(); //zdekompresuj
            initValues(); //przydzielenie pamięci dla danych
        }
    }
    
    /**
     * Each step reads the fields the previous one filled: pixels, Lab bytes, blocks, DCT in place,
     * quantized blocks, zigzag byte arrays, then the zip file. kompresuj disposes the dialog only
     * after a complete write.
     */
    private void kompresja() throws FileNotFoundException, IOException //kompresja
    {
        wczytajDane();      //wczytaj dane (bez konwersji)
        konwertujDoLab();   //konwertuj dane do przestrzeni barw LAB
        podzielNaBloki8x8(); //pobierz bloki wykorzystywane przez DCT
        obliczDCT();        //oblicz zadania przekształcenia DCT
        kwantyzacja();   //wykonaj kwantyzację
        zigZag();       //zapisz znajdujące się w tablicach DCT wartości bloków w tablicy
        kompresuj();    //zapisz w odpowiednim formacie uzyskane informacje
    }
    
    /**
     * When dekompresuj reports an error, none of the later steps run and gotowe stays false.
     * przygotujPanel runs before konwertujDoRGB, so Obraz.image already has the decoded size when
     * lab.konwertujDoRGB is called.
     */
    private void deKompresja() throws FileNotFoundException, IOException //deKompresja
    {
        dekompresuj();  //wczytaj plik, zapisz potrzebne informacje
        if( blad == false )
        {
            invertZigZag();     //uzyskaj ze zbioru wszystkie dane zapisane po zigzagu w bloki
            dekwantyzacja();    //odzyskaj współczynniki DCT
            obliczIDCT();       //oblicz odwrotne DCT
            scalBloki8x8();
            przygotujPanel();
            konwertujDoRGB();
            gotowe = true;
        }
        else JOptionPane.showMessageDialog(null, "Odczyt pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);

    }
    
    /**
     * Arrays are indexed [x][y], column first, matching getRGB(x, y) in wczytajDane and the block
     * split.
     */
    private void initValues()
    {
        lTab = new byte[szerokoscObrazu][wysokoscObrazu];
        aTab = new byte[szerokoscObrazu][wysokoscObrazu];
        bTab = new byte[szerokoscObrazu][wysokoscObrazu];
        red = new int[szerokoscObrazu][wysokoscObrazu];
        green = new int[szerokoscObrazu][wysokoscObrazu];
        blue = new int[szerokoscObrazu][wysokoscObrazu];
    }
    
    private void wczytajDane() //wczytaj dane bez konwersji
    {
        for(int x=0; x<szerokoscObrazu; ++x)
        {
            for(int y=0; y<wysokoscObrazu; ++y)
            {
                // Color(rgb, true) keeps the alpha bits, but only the three colour channels are
                // stored, each in 0..255.
                int rgb = Obraz.image.getRGB(x,y);
                Color color = new Color(rgb, true);
                red[x][y] = color.getRed();
                green[x][y] = color.getGreen();
                blue[x][y] = color.getBlue();
            }
        }
    }

    private void konwertujDoLab() //konwertuj do przestrzeni barw LAB
    {
        // The loop below reads lab.lTab, lab.aTab and lab.bTab at every (x, y) of the image, so
        // after this call they must be at least the image size.
        lab.konwertujDoLab(); //uzyskaj dane w formacie float
        for(int x=0; x<szerokoscObrazu; ++x) //zapisz floaty jako bajty
        {
            for(int y=0; y<wysokoscObrazu; ++y)
            {
                // (byte) on a float truncates toward zero to an int, then keeps the low 8 bits:
                // 54.7 becomes 54, -3.9 becomes -3 and 200.0 becomes -56.
                lTab[x][y] = (byte) lab.lTab[x][y];
                aTab[x][y] = (byte) lab.aTab[x][y];
                bTab[x][y] = (byte) lab.bTab[x][y];
            }
        }
    }
    
    private void konwertujDoRGB()
    {
        // Fresh float arrays of the decoded size replace what lab held; each signed byte widens to
        // the same value, so -56 becomes -56.0.
        lab.lTab = new float[szerokoscObrazu][wysokoscObrazu];
        lab.aTab = new float[szerokoscObrazu][wysokoscObrazu];
        lab.bTab = new float[szerokoscObrazu][wysokoscObrazu];
        for(int x=0; x<szerokoscObrazu; ++x) //zapisz dane do obiektu konwertującego
        {
            for(int y=0; y<wysokoscObrazu; ++y)
            {
                lab.lTab[x][y] = lTab[x][y];
                lab.aTab[x][y] = aTab[x][y];
                lab.bTab[x][y] = bTab[x][y];
            }
        }
        lab.konwertujDoRGB(); //konwertuj
    }
    
    private void podzielNaBloki8x8()
    {
        // Integer division drops partial blocks: a width of 100 gives 12 blocks, so columns 96..99
        // are never encoded and the decoded image is 96 wide.
        int liczbaBlokowSz = szerokoscObrazu/WYMIAR_BLOKU;
        int liczbaBlokowWy = wysokoscObrazu/WYMIAR_BLOKU;
        lBloki = new Blok8x8[liczbaBlokowSz][liczbaBlokowWy];
        for(int i=0; i<lBloki.length; i++)
        {
            for(int j=0; j<lBloki[0].length; j++)
            {
                // sz walks source columns and wy source rows, and wy is reset after each column,
                // so roboczy[x][y] receives lTab[i*8+x][j*8+y]; block (1,2) with x=3, y=5 reads
                // lTab[11][21].
                int sz = i*WYMIAR_BLOKU;
                int wy = j*WYMIAR_BLOKU;
                double[][] roboczy = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
                for(int x=0; x<WYMIAR_BLOKU; x++)
                {
                    for(int y=0; y<WYMIAR_BLOKU; y++)
                    {
                        roboczy[x][y] = lTab[sz][wy];
                        wy++;
                    }
                    wy = j*WYMIAR_BLOKU;
                    sz++;
                }
                lBloki[i][j] = new Blok8x8(roboczy);
            }
        }
        
        // The a and b channels share one pass because they have the same block grid.
        aBloki = new Blok8x8[liczbaBlokowSz][liczbaBlokowWy];
        bBloki = new Blok8x8[liczbaBlokowSz][liczbaBlokowWy];
        for(int i=0; i<aBloki.length; i++)
        {
            for(int j=0; j<aBloki[0].length; j++)
            {
                int sz = i*WYMIAR_BLOKU;
                int wy = j*WYMIAR_BLOKU;
                double[][] roboczyA = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
                double[][] roboczyB = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
                for(int x=0; x<WYMIAR_BLOKU; x++)
                {
                    for(int y=0; y<WYMIAR_BLOKU; y++)
                    {
                        roboczyA[x][y] = aTab[sz][wy];
                        roboczyB[x][y] = bTab[sz][wy];
                        wy++;
                    }
                    wy = j*WYMIAR_BLOKU;
                    sz++;
                }
                aBloki[i][j] = new Blok8x8(roboczyA);
                bBloki[i][j] = new Blok8x8(roboczyB);
            }
        }
    }
    
    private void scalBloki8x8()
    {
        // Fresh arrays are sized from szerokoscObrazu and wysokoscObrazu, which in decoding equal
        // block counts times 8, so each pixel is written by exactly one block.
        lTab = new byte[szerokoscObrazu][wysokoscObrazu];
        aTab = new byte[szerokoscObrazu][wysokoscObrazu];
        bTab = new byte[szerokoscObrazu][wysokoscObrazu];
        for(int i=0; i<lBloki.length; i++)
        {
            for(int j=0; j<lBloki[0].length; j++)
            {
                int sz = i*WYMIAR_BLOKU;
                int wy = j*WYMIAR_BLOKU;
                double[][] roboczy = lBloki[i][j].blok;
                for(int x=0; x<WYMIAR_BLOKU; x++)
                {
                    for(int y=0; y<WYMIAR_BLOKU; y++)
                    {
                        // Truncates the inverse DCT result toward zero and wraps outside
                        // -128..127, as in konwertujDoLab; 53.9 becomes 53.
                        lTab[sz][wy] = (byte) roboczy[x][y];
                        wy++;
                    }
                    wy = j*WYMIAR_BLOKU;
                    sz++;
                }
            }
        }
        for(int i=0; i<aBloki.length; i++)
        {
            for(int j=0; j<aBloki[0].length; j++)
            {
                int sz = i*WYMIAR_BLOKU;
                int wy = j*WYMIAR_BLOKU;
                double[][] roboczyA = aBloki[i][j].blok;
                double[][] roboczyB = bBloki[i][j].blok;
                for(int x=0; x<WYMIAR_BLOKU; x++)
                {
                    for(int y=0; y<WYMIAR_BLOKU; y++)
                    {
                        aTab[sz][wy] = (byte) roboczyA[x][y];
                        bTab[sz][wy] = (byte) roboczyB[x][y];
                        wy++;
                    }
                    wy = j*WYMIAR_BLOKU;
                    sz++;
                }
            }
        }
    }
    
    private void obliczDCT()
    {
        for(int i=0; i<lBloki.length; ++i)
        {
            for(int j=0; j<lBloki[0].length; ++j)
            {
                // The scaled forward transform overwrites the block, so afterwards lBloki holds
                // DCT coefficients rather than Lab values, which is what kwantyzacja expects.
                DCT.forward(lBloki[i][j].blok, true);
            }
        }
        for(int i=0; i<aBloki.length; ++i)
        {
            for(int j=0; j<aBloki[0].length; ++j)
            {
                DCT.forward(aBloki[i][j].blok, true);
                DCT.forward(bBloki[i][j].blok, true);
            }
        }
    }
    
    private void obliczIDCT()
    {
        for(int i=0; i<lBloki.length; ++i)
        {
            for(int j=0; j<lBloki[0].length; ++j)
            {
                // Inverse with scaling true undoes forward with scaling true, so without
                // quantization a block would return to its values up to rounding.
                DCT.inverse(lBloki[i][j].blok, true);
            }
        }
        for(int i=0; i<aBloki.length; ++i)
        {
            for(int j=0; j<aBloki[0].length; ++j)
            {
                DCT.inverse(aBloki[i][j].blok, true);
                DCT.inverse(bBloki[i][j].blok, true);
            }
        }
    }
    
    private void initQLmatrix()
    {
        // Base luminance table, the JPEG luminance table: small divisors near [0][0] and large
        // ones toward [7][7], so high-frequency detail is quantized more coarsely.
        QlMatrix = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
        QlMatrix[0][0] = 16;
        QlMatrix[0][1] = 11;
        QlMatrix[0][2] = 10;
        QlMatrix[0][3] = 16;
        QlMatrix[0][4] = 24;
        QlMatrix[0][5] = 40;
        QlMatrix[0][6] = 51;
        QlMatrix[0][7] = 61;
        
        QlMatrix[1][0] = 12;
        QlMatrix[1][1] = 12;
        QlMatrix[1][2] = 14;
        QlMatrix[1][3] = 19;
        QlMatrix[1][4] = 26;
        QlMatrix[1][5] = 58;
        QlMatrix[1][6] = 60;
        QlMatrix[1][7] = 55;
        
        QlMatrix[2][0] = 14;
        QlMatrix[2][1] = 13;
        QlMatrix[2][2] = 16;
        QlMatrix[2][3] = 24;
        QlMatrix[2][4] = 40;
        QlMatrix[2][5] = 57;
        QlMatrix[2][6] = 69;
        QlMatrix[2][7] = 56;
        
        QlMatrix[3][0] = 14;
        QlMatrix[3][1] = 17;
        QlMatrix[3][2] = 22;
        QlMatrix[3][3] = 29;
        QlMatrix[3][4] = 51;
        QlMatrix[3][5] = 87;
        QlMatrix[3][6] = 80;
        QlMatrix[3][7] = 62;
        
        QlMatrix[4][0] = 18;
        QlMatrix[4][1] = 22;
        QlMatrix[4][2] = 37;
        QlMatrix[4][3] = 56;
        QlMatrix[4][4] = 68;
        QlMatrix[4][5] = 109;
        QlMatrix[4][6] = 103;
        QlMatrix[4][7] = 77;
        
        QlMatrix[5][0] = 24;
        QlMatrix[5][1] = 35;
        QlMatrix[5][2] = 55;
        QlMatrix[5][3] = 64;
        QlMatrix[5][4] = 81;
        QlMatrix[5][5] = 104;
        QlMatrix[5][6] = 113;
        QlMatrix[5][7] = 92;
        
        QlMatrix[6][0] = 49;
        QlMatrix[6][1] = 64;
        QlMatrix[6][2] = 78;
        QlMatrix[6][3] = 87;
        QlMatrix[6][4] = 103;
        QlMatrix[6][5] = 121;
        QlMatrix[6][6] = 120;
        QlMatrix[6][7] = 101;
        
        QlMatrix[7][0] = 72;
        QlMatrix[7][1] = 92;
        QlMatrix[7][2] = 95;
        QlMatrix[7][3] = 98;
        QlMatrix[7][4] = 112;
        QlMatrix[7][5] = 100;
        QlMatrix[7][6] = 103;
        QlMatrix[7][7] = 99;
    }
    
    private void initQCmatrix()
    {
            // Base chrominance table for a and b: values below 99 appear only in the top-left 4x4
            // corner, and every other entry, including rows 4..7 filled by the loop, is 99.
            QcMatrix = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
            QcMatrix[0][0] = 17;
            QcMatrix[0][1] = 18;
            QcMatrix[0][2] = 24;
            QcMatrix[0][3] = 47;
            QcMatrix[0][4] = 99;
            QcMatrix[0][5] = 99;
            QcMatrix[0][6] = 99;
            QcMatrix[0][7] = 99;
            
            QcMatrix[1][0] = 18;
            QcMatrix[1][1] = 21;
            QcMatrix[1][2] = 26;
            QcMatrix[1][3] = 66;
            QcMatrix[1][4] = 99;
            QcMatrix[1][5] = 99;
            QcMatrix[1][6] = 99;
            QcMatrix[1][7] = 99;

            QcMatrix[2][0] = 24;
            QcMatrix[2][1] = 26;
            QcMatrix[2][2] = 56;
            QcMatrix[2][3] = 99;
            QcMatrix[2][4] = 99;
            QcMatrix[2][5] = 99;
            QcMatrix[2][6] = 99;
            QcMatrix[2][7] = 99;

            QcMatrix[3][0] = 47;
            QcMatrix[3][1] = 66;
            QcMatrix[3][2] = 99;
            QcMatrix[3][3] = 99;
            QcMatrix[3][4] = 99;
            QcMatrix[3][5] = 99;
            QcMatrix[3][6] = 99;
            QcMatrix[3][7] = 99;
            for(int i=4; i<WYMIAR_BLOKU; ++i)
                for(int j=0; j<WYMIAR_BLOKU; ++j)
                    QcMatrix[i][j] = 99;
    }
    
    private void kwantyzacja()
    {
        // setQmatrix uses the slider's current qlValue, the same value kompresuj writes, so the
        // decoder can rebuild these divisors. The Plus arrays are only allocated here;
        // sprawdzCzyByteWystarczyPlus fills them later.
        setQmatrix();
        lKwant = new Blok8x8[lBloki.length][lBloki[0].length];
        aKwant = new Blok8x8[aBloki.length][aBloki[0].length];
        bKwant = new Blok8x8[bBloki.length][bBloki[0].length];
        lKwantPlus = new Blok8x8[lBloki.length][lBloki[0].length];
        aKwantPlus = new Blok8x8[aBloki.length][aBloki[0].length];
        bKwantPlus = new Blok8x8[bBloki.length][bBloki[0].length];
        for(int i=0; i<lBloki.length; ++i)
        {
            for(int j=0; j<lBloki[0].length; ++j)
            {
                lKwant[i][j] = new Blok8x8( kwantyzujL(lBloki[i][j].blok) );
            }
        }
        for(int i=0; i<aBloki.length; ++i)
        {
            for(int j=0; j<aBloki[0].length; ++j)
            {
                aKwant[i][j] = new Blok8x8( kwantyzujC(aBloki[i][j].blok) );
                bKwant[i][j] = new Blok8x8( kwantyzujC(bBloki[i][j].blok) );
            }
        }
    }
    
    /**
     * The long cast truncates toward zero rather than rounding: 100.7 / 16 = 6.29 gives 6, and
     * -100.7 / 16 gives -6.
     */
    private double[][] kwantyzujL(double[][] blok)
    {
        double[][] result = new double[blok.length][blok[0].length];
        for(int i=0; i<blok.length; ++i)
            for(int j=0; j<blok[0].length; ++j)
                result[i][j] = (long) (blok[i][j] / QlMatrix[i][j]);
        return result;
    }
    
    /**
     * Same truncation as kwantyzujL, using QcMatrix, for the a and b channels.
     */
    private double[][] kwantyzujC(double[][] blok)
    {
        double[][] result = new double[blok.length][blok[0].length];
        for(int i=0; i<blok.length; ++i)
            for(int j=0; j<blok[0].length; ++j)
                result[i][j] = (long) (blok[i][j] / QcMatrix[i][j]);
        return result;
    }
    
    /**
     * Uses the qlValue read from the file, so setQmatrix gives the divisors the encoder used. The
     * block grids are sized from the Kwant arrays that invertZigZag built.
     */
    private void dekwantyzacja()
    {
        initQLmatrix();
        initQCmatrix();
        setQmatrix();
        lBloki = new Blok8x8[lKwant.length][lKwant[0].length];
        aBloki = new Blok8x8[aKwant.length][aKwant[0].length];
        bBloki = new Blok8x8[bKwant.length][bKwant[0].length];
        for(int i=0; i<lKwant.length; ++i)
        {
            for(int j=0; j<lKwant[0].length; ++j)
            {
                lBloki[i][j] = new Blok8x8( dekwantyzujL(lKwant[i][j].blok) );
            }
        }
        for(int i=0; i<aKwant.length; ++i)
        {
            for(int j=0; j<aKwant[0].length; ++j)
            {
                aBloki[i][j] = new Blok8x8( dekwantyzujC(aKwant[i][j].blok) );
                bBloki[i][j] = new Blok8x8( dekwantyzujC(bKwant[i][j].blok) );
            }
        }
    }
    
    /**
     * Multiplies each quantized value back by its divisor: 6 with divisor 16 gives 96, so the part
     * lost to truncation stays lost.
     */
    private double[][] dekwantyzujL(double[][] blok)
    {
        double[][] result = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
        for(int i=0; i<WYMIAR_BLOKU; ++i)
            for(int j=0; j<WYMIAR_BLOKU; ++j)
                result[i][j] = (blok[i][j] * QlMatrix[i][j]);
        return result;
    }
    
    private double[][] dekwantyzujC(double[][] blok)
    {
        double[][] result = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
        for(int i=0; i<WYMIAR_BLOKU; ++i)
            for(int j=0; j<WYMIAR_BLOKU; ++j)
                result[i][j] = (blok[i][j] * QcMatrix[i][j]);
        return result;
    }
    
    /**
     * Both zigZag and invertZigZag rebuild the table, so either direction works without the other
     * having run.
     */
    private void initZigZagMatrix()
    {
        zigZag = new byte[WYMIAR_BLOKU][WYMIAR_BLOKU];
        zigZag[0][0] = 0;
        zigZag[0][1] = 1;
        zigZag[0][2] = 5;
        zigZag[0][3] = 6;
        zigZag[0][4] = 14;
        zigZag[0][5] = 15;
        zigZag[0][6] = 27;
        zigZag[0][7] = 28;
        
        zigZag[1][0] = 2;
        zigZag[1][1] = 4;
        zigZag[1][2] = 7;
        zigZag[1][3] = 13;
        zigZag[1][4] = 16;
        zigZag[1][5] = 26;
        zigZag[1][6] = 29;
        zigZag[1][7] = 42;
        
        zigZag[2][0] = 3;
        zigZag[2][1] = 8;
        zigZag[2][2] = 12;
        zigZag[2][3] = 17;
        zigZag[2][4] = 25;
        zigZag[2][5] = 30;
        zigZag[2][6] = 41;
        zigZag[2][7] = 43;
        
        zigZag[3][0] = 9;
        zigZag[3][1] = 11;
        zigZag[3][2] = 18;
        zigZag[3][3] = 24;
        zigZag[3][4] = 31;
        zigZag[3][5] = 40;
        zigZag[3][6] = 44;
        zigZag[3][7] = 53;
        
        zigZag[4][0] = 10;
        zigZag[4][1] = 19;
        zigZag[4][2] = 23;
        zigZag[4][3] = 32;
        zigZag[4][4] = 39;
        zigZag[4][5] = 45;
        zigZag[4][6] = 52;
        zigZag[4][7] = 54;
        
        zigZag[5][0] = 20;
        zigZag[5][1] = 22;
        zigZag[5][2] = 33;
        zigZag[5][3] = 38;
        zigZag[5][4] = 46;
        zigZag[5][5] = 51;
        zigZag[5][6] = 55;
        zigZag[5][7] = 60;
        
        zigZag[6][0] = 21;
        zigZag[6][1] = 34;
        zigZag[6][2] = 37;
        zigZag[6][3] = 47;
        zigZag[6][4] = 50;
        zigZag[6][5] = 56;
        zigZag[6][6] = 59;
        zigZag[6][7] = 61;
        
        zigZag[7][0] = 35;
        zigZag[7][1] = 36;
        zigZag[7][2] = 48;
        zigZag[7][3] = 49;
        zigZag[7][4] = 57;
        zigZag[7][5] = 58;
        zigZag[7][6] = 62;
        zigZag[7][7] = 63;
    }
    
    /**
     * sprawdzCzyByteWystarczyPlus must run first: it sets byteStarczy, which decides whether the
     * Plus arrays exist, and it clamps the lKwant, aKwant and bKwant values converted below.
     */
    private void zigZag()
    {
        initZigZagMatrix();
        sprawdzCzyByteWystarczyPlus();
        lZigZag = new byte[lKwant.length][lKwant[0].length][64];
        aZigZag = new byte[aKwant.length][aKwant[0].length][64];
        bZigZag = new byte[bKwant.length][bKwant[0].length][64];
        if(!byteStarczy)
        {
            lZigZagPlus = new byte[lKwant.length][lKwant[0].length][64];
            aZigZagPlus = new byte[aKwant.length][aKwant[0].length][64];
            bZigZagPlus = new byte[bKwant.length][bKwant[0].length][64];
        }
        for(int i=0; i<lKwant.length; ++i)
        {
            for(int j=0; j<lKwant[0].length; ++j)
            {
                lZigZag[i][j] = zigZagBlok( lKwant[i][j].blok );
                if(!byteStarczy)  lZigZagPlus[i][j] = zigZagBlok( lKwantPlus[i][j].blok );
            }
        }
        for(int i=0; i<aKwant.length; ++i)
        {
            for(int j=0; j<aKwant[0].length; ++j)
            {
                aZigZag[i][j] = zigZagBlok( aKwant[i][j].blok );
                bZigZag[i][j] = zigZagBlok( bKwant[i][j].blok );
                if(!byteStarczy) 
                {
                    aZigZagPlus[i][j] = zigZagBlok( aKwantPlus[i][j].blok );
                    bZigZagPlus[i][j] = zigZagBlok( bKwantPlus[i][j].blok );
                }
            }
        }
    }
    
    /**
     * Places each coefficient at the sequence position the table gives its cell: (0,0)→0, (0,1)→1,
     * (1,0)→2, (2,0)→3, (1,1)→4, so values run along anti-diagonals from [0][0]. The table holds
     * each of 0..63 once, so all 64 slots are filled.
     */
    private byte[] zigZagBlok(double[][] blok)
    {
        byte[] result = new byte[64];
        for(int i=0; i<blok.length; ++i)
        {
            for(int j=0; j<blok[0].length; ++j)
            {
                result[zigZag[i][j]] = Fje.obetnijDoByte( blok[i][j] );
            }
        }
        return result;
    }
    
    /**
     * Clamps quantized coefficients into -128..127 in place and records the ratio |value|/127 in
     * the matching Plus block, or 1 where nothing was clamped. For example, 300 becomes 127 with
     * factor 300/127 ≈ 2.36, and -300 becomes -128 with the same factor. It needs the Plus arrays
     * that kwantyzacja allocates.
     */
    private void sprawdzCzyByteWystarczyPlus() //sprawdza czy zredukwantyzowane wartości zmieszczą się w typie byte
    {
        for(int i=0; i<lKwant.length; ++i)
        {
            for(int j=0; j<lKwant[0].length; ++j)
            {
                lKwantPlus[i][j] = new Blok8x8();
                for(int k=0; k<WYMIAR_BLOKU; ++k)
                {
                    for(int l=0; l<WYMIAR_BLOKU; ++l)
                    {
                        double tmp = lKwant[i][j].blok[k][l];
                        // Only values of 128 and above or -129 and below clear byteStarczy; a
                        // single such coefficient in any channel makes kompresuj write all three
                        // Plus entries.
                        if(tmp > 127)
                        {
                            byteStarczy = false;
                            lKwantPlus[i][j].blok[k][l] = tmp / 127;
                            lKwant[i][j].blok[k][l] = 127;
                        }
                        else if(tmp < -128)
                        {
                            byteStarczy = false;
                            lKwantPlus[i][j].blok[k][l] = Math.abs(tmp/127);
                            lKwant[i][j].blok[k][l] = -128;
                        }
                        else
                            lKwantPlus[i][j].blok[k][l] = 1;
                    }
                }
            }
        }
        for(int i=0; i<aKwant.length; ++i)
        {
            for(int j=0; j<aKwant[0].length; ++j)
            {
                aKwantPlus[i][j] = new Blok8x8();
                for(int k=0; k<WYMIAR_BLOKU; ++k)
                {
                    for(int l=0; l<WYMIAR_BLOKU; ++l)
                    {
                        double tmp = aKwant[i][j].blok[k][l];
                        if(tmp > 127)
                        {
                            byteStarczy = false;
                            aKwantPlus[i][j].blok[k][l] = (tmp / 127);
                            aKwant[i][j].blok[k][l] = 127;
                        }
                        else if(tmp < -128)
                        {
                            byteStarczy = false;
                            aKwantPlus[i][j].blok[k][l] = Math.abs(tmp/127);
                            aKwant[i][j].blok[k][l] = -128;
                        }
                        else
                            aKwantPlus[i][j].blok[k][l] = 1;
                    }
                }
            }
        }
        for(int i=0; i<bKwant.length; ++i)
        {
            for(int j=0; j<bKwant[0].length; ++j)
            {
                bKwantPlus[i][j] = new Blok8x8();
                for(int k=0; k<WYMIAR_BLOKU; ++k)
                {
                    for(int l=0; l<WYMIAR_BLOKU; ++l)
                    {
                        double tmp = bKwant[i][j].blok[k][l];
                        if(tmp > 127)
                        {
                            byteStarczy = false;
                            bKwantPlus[i][j].blok[k][l] = (tmp / 127);
                            bKwant[i][j].blok[k][l] = 127;
                        }
                        else if(tmp < -128)
                        {
                            byteStarczy = false;
                            bKwantPlus[i][j].blok[k][l] = Math.abs(tmp/127);
                            bKwant[i][j].blok[k][l] = -128;
                        }
                        else
                            bKwantPlus[i][j].blok[k][l] = 1;
                    }
                }
            }
        }
    }
    
    /**
     * Depends on byteStarczy as read from the file: without overflow the bytes go straight back
     * into 8x8 blocks, otherwise odzyskajDanePlus first multiplies each byte by its factor and the
     * double overload places the results.
     */
    private void invertZigZag()
    {
        initZigZagMatrix();
        lKwant = new Blok8x8[lZigZag.length][lZigZag[0].length];
        aKwant = new Blok8x8[aZigZag.length][aZigZag[0].length];
        bKwant = new Blok8x8[bZigZag.length][bZigZag[0].length];
        if(byteStarczy)
        {
            for(int i=0; i<lZigZag.length; ++i)
            {
                for(int j=0; j<lZigZag[0].length; ++j)
                {
                    lKwant[i][j] = new Blok8x8( invertZigZagBlok( lZigZag[i][j] ) );
                }
            }
            for(int i=0; i<aZigZag.length; ++i)
            {
                for(int j=0; j<aZigZag[0].length; ++j)
                {
                    aKwant[i][j] = new Blok8x8( invertZigZagBlok( aZigZag[i][j] ) );
                    bKwant[i][j] = new Blok8x8( invertZigZagBlok( bZigZag[i][j] ) );
                }
            }
        }
        else
        {
            odzyskajDanePlus();
            for(int i=0; i<lZigZag.length; ++i)
            {
                for(int j=0; j<lZigZag[0].length; ++j)
                {
                    lKwant[i][j] = new Blok8x8( invertZigZagBlok( lOdzysk[i][j] ) );
                }
            }
            for(int i=0; i<aZigZag.length; ++i)
            {
                for(int j=0; j<aZigZag[0].length; ++j)
                {
                    aKwant[i][j] = new Blok8x8( invertZigZagBlok( aOdzysk[i][j] ) );
                    bKwant[i][j] = new Blok8x8( invertZigZagBlok( bOdzysk[i][j] ) );
                }
            }
        }
    }
    
    /**
     * For each sequence position i it scans the table for the cell holding i and stores the value
     * there, undoing zigZagBlok. Because each of 0..63 is in the table once, x and y are always
     * set by the search before use.
     */
    private double[][] invertZigZagBlok(byte[] blok)
    {
        int x = 0, y = 0;
        double[][] result = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
        for(int i=0; i<blok.length; ++i)
        {
            for(int j=0; j<zigZag.length; ++j)
            {
                for(int k=0; k<zigZag[0].length; ++k)
                {
                    // Setting j and k to the table sizes ends both loops at the first match.
                    if(i == zigZag[j][k])
                    {
                        x=j;
                        y=k;
                        j = zigZag.length;
                        k = zigZag[0].length;
                    }
                    
                }
            }
            result[x][y]= blok[i];
        }
        return result;
    }
    
    /**
     * Same search as the byte overload, applied to the recovered double values.
     */
    private double[][] invertZigZagBlok(double[] blok)
    {
        int x = 0, y = 0;
        double[][] result = new double[WYMIAR_BLOKU][WYMIAR_BLOKU];
        for(int i=0; i<blok.length; ++i)
        {
            for(int j=0; j<zigZag.length; ++j)
            {
                for(int k=0; k<zigZag[0].length; ++k)
                {
                    if(i == zigZag[j][k])
                    {
                        x=j;
                        y=k;
                        j = zigZag.length;
                        k = zigZag[0].length;
                    }
                    
                }
            }
            result[x][y]= blok[i];
        }
        return result;
    }
    /**
     * Multiplies each clamped byte by its Plus factor. Byte times byte is computed in int, so 127
     * * 2 gives 254 without wrapping. The sign comes from the main byte because the encoder stores
     * the absolute ratio: -128 * 2 = -256. The Plus arrays must have the same block counts as the
     * main ones.
     */
    private void odzyskajDanePlus()
    {
        lOdzysk = new double[lZigZag.length][lZigZag[0].length][lZigZag[0][0].length];
        aOdzysk = new double[aZigZag.length][aZigZag[0].length][aZigZag[0][0].length];
        bOdzysk = new double[bZigZag.length][bZigZag[0].length][bZigZag[0][0].length];
        for(int i=0; i<lZigZag.length; ++i)
        {
            for(int j=0; j<lZigZag[0].length; ++j)
            {
                for(int k=0; k<lZigZag[0][0].length; ++k)
                {
                    // A Plus byte of 0 leaves the recovered value at the default 0.0.
                    if(lZigZagPlus[i][j][k] != 0)
                        lOdzysk[i][j][k] = lZigZag[i][j][k] * lZigZagPlus[i][j][k];
                }
            }
        }
        for(int i=0; i<aZigZag.length; ++i)
        {
            for(int j=0; j<aZigZag[0].length; ++j)
            {
                for(int k=0; k<aZigZag[0][0].length; ++k)
                {
                    if(aZigZagPlus[i][j][k] != 0) aOdzysk[i][j][k] = aZigZag[i][j][k] * aZigZagPlus[i][j][k];
                    if(bZigZagPlus[i][j][k] != 0) bOdzysk[i][j][k] = bZigZag[i][j][k] * bZigZagPlus[i][j][k];
                }
            }
        }
    }
    /**
     * The new blank TYPE_INT_RGB image takes the decoded size, which is block counts times 8;
     * Obraz.image is set from Okno.duplikujObraz of it and the window is refreshed.
     */
    private void przygotujPanel()
    {
        Okno.imageOrigin = new BufferedImage(szerokoscObrazu, wysokoscObrazu, BufferedImage.TYPE_INT_RGB);
        Obraz.image = Okno.duplikujObraz(Okno.imageOrigin);
        Okno.refresh();
    }
    
    private void kompresuj() throws FileNotFoundException, IOException
    {
        // Swaps the extension for .dawid in the same folder, so photo.png becomes photo.dawid. The
        // path must contain a '.', since lastIndexOf gives -1 otherwise and substring then throws.
        String fileName = Obraz.imagePath.substring(0, Obraz.imagePath.lastIndexOf('.')); //ścieżka do pliku
        fileName += ".dawid";
        FileOutputStream fos = new FileOutputStream(fileName);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        ZipOutputStream zos = new ZipOutputStream(bos);
        try
        {
            zos.putNextEntry( new ZipEntry("L.txt") ); //zapakuj plik L
            // Only the first entry carries this header: the flag byte (1 means no Plus entries
            // follow), then QL as one byte, read back by dekompresuj in the same order.
            if(byteStarczy) zos.write(1);
            else zos.write(0);
            zos.write(qlValue);
            // Counts below 255 take one byte, larger ones 255 and two more (see zapiszLiczbe).
            zapiszLiczbe(zos, lZigZag.length);
            zapiszLiczbe(zos, lZigZag[0].length);
            // write(byte[]) emits each block's whole 64-byte sequence, with the block row index j
            // varying fastest, the order in which the reader fills its arrays.
            for(int i=0; i<lZigZag.length; ++i)
                for(int j=0; j<lZigZag[0].length; ++j)
                    zos.write(lZigZag[i][j]);
            zos.closeEntry();
            zos.putNextEntry( new ZipEntry("a.txt") ); //zapakuj plik a
            zapiszLiczbe(zos, aZigZag.length);
            zapiszLiczbe(zos, aZigZag[0].length);
            for(int i=0; i<aZigZag.length; ++i)
                for(int j=0; j<aZigZag[0].length; ++j)
                    zos.write(aZigZag[i][j]);
            zos.closeEntry();
            zos.putNextEntry( new ZipEntry("b.txt") ); //zapakuj plik b
            zapiszLiczbe(zos, bZigZag.length);
            zapiszLiczbe(zos, bZigZag[0].length);
            for(int i=0; i<bZigZag.length; ++i)
                for(int j=0; j<bZigZag[0].length; ++j)
                    zos.write(bZigZag[i][j]);
            zos.closeEntry();
            
            // Whether Plus entries are present is signalled only by the flag byte written at the
            // start of L.txt.
            if(byteStarczy == false) 
            {
                zos.putNextEntry( new ZipEntry("LPlus.txt") ); //zapakuj plik LPlus
                zapiszLiczbe(zos, lZigZagPlus.length);
                zapiszLiczbe(zos, lZigZagPlus[0].length);
                for(int i=0; i<lZigZagPlus.length; ++i)
                    for(int j=0; j<lZigZagPlus[0].length; ++j)
                        zos.write(lZigZagPlus[i][j]);
                zos.closeEntry();
                zos.putNextEntry( new ZipEntry("aPlus.txt") ); //zapakuj plik aPlus
                zapiszLiczbe(zos, aZigZagPlus.length);
                zapiszLiczbe(zos, aZigZagPlus[0].length);
                for(int i=0; i<aZigZagPlus.length; ++i)
                    for(int j=0; j<aZigZagPlus[0].length; ++j)
                        zos.write(aZigZagPlus[i][j]);
                zos.closeEntry();
                zos.putNextEntry( new ZipEntry("bPlus.txt") ); //zapakuj plik bPlus
                zapiszLiczbe(zos, bZigZagPlus.length);
                zapiszLiczbe(zos, bZigZagPlus[0].length);
                for(int i=0; i<bZigZagPlus.length; ++i)
                    for(int j=0; j<bZigZagPlus[0].length; ++j)
                        zos.write(bZigZagPlus[i][j]);
                zos.closeEntry();
            }
        }
        finally
        {
            // Closing the zip stream finishes the archive and closes the buffered and file streams
            // beneath it, on success and on error alike.
            zos.close(); //zakończ pakowanie pliku
        }
        JOptionPane.showMessageDialog(null, "Kompresja wykonana pomyślnie!\nSkompresowany plik znajduje się w foldarze orginalnego pliku.\n" + fileName, "Kompresja wykonana", JOptionPane.INFORMATION_MESSAGE);
        dispose();
    }
    
    /**
     * Reads the zip at Obraz.imagePath into the zigzag arrays and, when the flag calls for it, the
     * Plus arrays, and sets the image size. I/O errors are caught here and reported through blad
     * rather than thrown.
     */
    private void dekompresuj()
    { 
        try (FileInputStream fis = new FileInputStream(Obraz.imagePath);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis)))
        {
            byte[] bufor;
            ZipEntry ze;
            if( (ze = zis.getNextEntry()) != null )
            {
                bufor = new byte[1];
                int i=0, x=0, y=0;
                zis.read(bufor, 0, bufor.length);
                // Any byte other than 1 means Plus entries follow.
                if(bufor[0] == 1) byteStarczy = true;
                else byteStarczy = false;
                zis.read(bufor, 0, bufor.length);
                // The byte is signed, but QL values 1..99 lie below 128, so they read back as
                // written.
                qlValue = bufor[0];
                int liczbaBlokowSz = czytajLiczbe(zis);
                int liczbaBlokowWy = czytajLiczbe(zis);
                lZigZag = new byte[liczbaBlokowSz][liczbaBlokowWy][64];
                szerokoscObrazu = liczbaBlokowSz*WYMIAR_BLOKU;
                wysokoscObrazu = liczbaBlokowWy*WYMIAR_BLOKU;
                // ZipInputStream.read returns -1 at the end of the current entry, which ends the
                // loop. Bytes fill blocks 64 at a time, y fastest; with liczbaBlokowWy = 3, byte
                // 200 lands in block (1,0) at position 8.
                while (zis.read(bufor, 0, bufor.length) != -1) 
                {
                    // The wrap to the next block column is checked before storing rather than
                    // right after y++, so after the last block the loop ends without moving x past
                    // the array.
                    if(y == liczbaBlokowWy)
                    {
                        x++;
                        y=0;
                    }
                    lZigZag[x][y][i] = bufor[0];
                    i++;
                    if(i == 64)
                    {
                        y++;
                        i=0;
                    }
                }
            }
            
            // Entries are taken by position, not by name, so they must follow the writer's order:
            // L, a, b, then LPlus, aPlus, bPlus.
            if( (ze = zis.getNextEntry()) != null )
            {
                bufor = new byte[1];
                int i=0, x=0, y=0;
                int liczbaBlokowSz = czytajLiczbe(zis);
                int liczbaBlokowWy = czytajLiczbe(zis);
                aZigZag = new byte[liczbaBlokowSz][liczbaBlokowWy][64];
                while (zis.read(bufor, 0, bufor.length) != -1) 
                {
                    if(y == liczbaBlokowWy)
                    {
                        x++;
                        y=0;
                    }
                    aZigZag[x][y][i] = bufor[0];
                    i++;
                    if( i == 64 )
                    {
                        y++;
                        i=0;
                    }
                }
            }
            
            if( (ze = zis.getNextEntry()) != null )
            {
                bufor = new byte[1];
                int i=0, x=0, y=0;
                int liczbaBlokowSz = czytajLiczbe(zis);
                int liczbaBlokowWy = czytajLiczbe(zis);
                bZigZag = new byte[liczbaBlokowSz][liczbaBlokowWy][64];
                while (zis.read(bufor, 0, bufor.length) != -1) 
                {
                    if(y == liczbaBlokowWy)
                    {
                        x++;
                        y=0;
                    }
                    bZigZag[x][y][i] = bufor[0];
                    i++;
                    if( i == 64 )
                    {
                        y++;
                        i=0;
                    }
                }
            }
            if(byteStarczy == false) 
            {
                if( (ze = zis.getNextEntry()) != null )
                {
                    bufor = new byte[1];
                    int i=0, x=0, y=0;
                    int liczbaBlokowSz = czytajLiczbe(zis);
                    int liczbaBlokowWy = czytajLiczbe(zis);
                    lZigZagPlus = new byte[liczbaBlokowSz][liczbaBlokowWy][64];
                    // The writer takes the LPlus counts from the same block grid as L, so these
                    // values match the ones set from the L entry.
                    szerokoscObrazu = liczbaBlokowSz*WYMIAR_BLOKU;
                    wysokoscObrazu = liczbaBlokowWy*WYMIAR_BLOKU;
                    while (zis.read(bufor, 0, bufor.length) != -1) 
                    {
                        if(y == liczbaBlokowWy)
                        {
                            x++;
                            y=0;
                        }
                        lZigZagPlus[x][y][i] = bufor[0];
                        i++;
                        if(i == 64)
                        {
                            y++;
                            i=0;
                        }
                    }
                }
                
                if( (ze = zis.getNextEntry()) != null )
                {
                    bufor = new byte[1];
                    int i=0, x=0, y=0;
                    int liczbaBlokowSz = czytajLiczbe(zis);
                    int liczbaBlokowWy = czytajLiczbe(zis);
                    aZigZagPlus = new byte[liczbaBlokowSz][liczbaBlokowWy][64];
                    while (zis.read(bufor, 0, bufor.length) != -1) 
                    {
                        if(y == liczbaBlokowWy)
                        {
                            x++;
                            y=0;
                        }
                        aZigZagPlus[x][y][i] = bufor[0];
                        i++;
                        if( i == 64 )
                        {
                            y++;
                            i=0;
                        }
                    }
                }
                
                if( (ze = zis.getNextEntry()) != null )
                {
                    bufor = new byte[1];
                    int i=0, x=0, y=0;
                    int liczbaBlokowSz = czytajLiczbe(zis);
                    int liczbaBlokowWy = czytajLiczbe(zis);
                    bZigZagPlus = new byte[liczbaBlokowSz][liczbaBlokowWy][64];
                    while (zis.read(bufor, 0, bufor.length) != -1) 
                    {
                        if(y == liczbaBlokowWy)
                        {
                            x++;
                            y=0;
                        }
                        bZigZagPlus[x][y][i] = bufor[0];
                        i++;
                        if( i == 64 )
                        {
                            y++;
                            i=0;
                        }
                    }
                }
            }
            // Reached only if no exception was thrown. A missing entry, or a file that is not a
            // zip, leaves ze null, which counts as a failed read.
            blad = (ze == null);
        }
        catch(FileNotFoundException ex)
        {
            blad = true;
            JOptionPane.showMessageDialog(null, "Odczyt pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);
        }
        catch(IOException ex)
        {
            blad = true;
            JOptionPane.showMessageDialog(null, "Pojawił się błąd IOException :(", "Błąd", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Writes a block count: 0..254 as one byte, larger counts as 255 followed by two bytes, high
     * byte first. Files with counts up to 127 read back as they always did.
     */
    private static void zapiszLiczbe(ZipOutputStream zos, int liczba) throws IOException
    {
        if(liczba < 255) zos.write(liczba);
        else
        {
            zos.write(255);
            zos.write(liczba >> 8);
            // write(int) keeps only the low 8 bits, so 300 is stored as 255, 1, 44.
            zos.write(liczba);
        }
    }

    private static int czytajLiczbe(ZipInputStream zis) throws IOException //odczyt liczby zapisanej przez zapiszLiczbe
    {
        int liczba = zis.read();
        // << binds tighter than |, and Java evaluates operands left to right, so the first byte
        // read is the high one: 1 and 44 give 256 | 44 = 300. A read at the end of the entry
        // returns -1 unchanged.
        if(liczba == 255) liczba = zis.read() << 8 | zis.read();
        return liczba;
    }

    /**
     * True only after a decode that passed every step of deKompresja; it stays false in KOMPRESJA
     * mode.
     */
    public boolean checkGotowe()
    {
        return gotowe;
    }
    
    /**
     * Each slider move stores the new QL, which kwantyzacja reads when the button is pressed; the
     * guard keeps this from touching qlSlider, which is null in DEKOMPRESJA mode.
     */
    @Override //slider
    public void stateChanged(ChangeEvent ce)
    {
        if(wywolanoKonstruktor && type == KOMPRESJA) //jeśli zadaniem jest kompresja, a obiekt został utworzony
        {
            qlValue = qlSlider.getValue();
            qlLabel.setText(qlText + qlValue);
        }
    }
    
    /**
     * QL 50 leaves the base tables as they are; above 50 each entry is scaled by (100-QL)/QL,
     * below 50 by 50/QL. For example, QL 75 turns 16 into 16*25/75 ≈ 5.33, QL 25 turns it into 32,
     * and QL 1 into 800.
     */
    private void setQmatrix()
    {
        initQCmatrix();
        initQLmatrix();
        if(qlValue > 50)
        {
            for(int i=0; i<QlMatrix.length; ++i)
            {
                for(int j=0; j<QlMatrix[0].length; ++j)
                {
                    QlMatrix[i][j] = QlMatrix[i][j] * (100 - qlValue) / qlValue;
                    QcMatrix[i][j] = QcMatrix[i][j] * (100 - qlValue) / qlValue;
                    // An entry of 0, as QL 100 would give, becomes 1 so that the division in
                    // kwantyzujL and kwantyzujC stays finite; fractional entries such as 0.16 at
                    // QL 99 are kept.
                    if(QlMatrix[i][j] == 0) QlMatrix[i][j] = 1;
                    if(QcMatrix[i][j] == 0) QcMatrix[i][j] = 1;
                }
            }
        }
        else if(qlValue < 50)
        {
            for(int i=0; i<QlMatrix.length; ++i)
            {
                for(int j=0; j<QlMatrix[0].length; ++j)
                {
                    // The double entry is multiplied before the division, so the arithmetic stays
                    // in double: 17 * 50 / 30 ≈ 28.33 rather than an integer quotient.
                    QlMatrix[i][j] = QlMatrix[i][j] * 50 / qlValue;
                    QcMatrix[i][j] = QcMatrix[i][j] * 50 / qlValue;
                }
            }
        }
    }
    @Override //przycisk
    public void actionPerformed(ActionEvent ae)
    {
        // Errors from the write are shown here and the dialog stays open, since kompresuj disposes
        // it only after a complete write.
        if(ae.getSource() == konwertujButton)
        {
            try 
            {
                kompresja();
            }
            catch (FileNotFoundException ex) 
            {
                JOptionPane.showMessageDialog(null, "Odczyt pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);
            }
            catch(IOException ex)
            {
                JOptionPane.showMessageDialog(null, "Pojawił się błąd IOException :(", "Błąd", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
}
