/*
 * Parses key=value text into a string table with typed getters, and holds static helpers: a weapon
 * factory keyed by small ids, first-match string substitution, a 3x3 box blur and
 * nearest-neighbour image scaling. loadFromText reads a resource through Model and hands the text
 * to the parsing constructor. getInt and getFloat parse whatever getString returns, so a missing
 * key makes them throw. sharedText and currentWeapon are static fields that any code can read or
 * write.
 */
package SyroRel;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class GameConfig {
    private Hashtable entries;
    public static String sharedText;
    public static int currentWeapon;

    /**
     * Leaves entries null; only the String constructor fills the table.
     */
    public GameConfig() {
    }
     /**
      * Builds a new Weapon on each call for ids 0 through 5; any other id returns null.
      */
     public static Weapon weaponSpec(int id) {
        if (id == 0) {
            return new Weapon("/image2d/axe_1.png", "/image2d/axe_2.png" , 1f, 1f , 15, 6, 2, false, 12, 10,1);
        } else if (id == 1) {
            return new Weapon("/image2d/pistol.png" , "/image2d/fx_fire.png" , 1, 1, 2, 4, 2, false, 12, 10,0);
        } else if (id == 2) {
            return new Weapon("/image2d/pistol2.png", "/image2d/fx_fire.png", 1, 1, 4, 4, 2, false, 24, 18,0);
        } else if (id == 3) {
            return new Weapon("/image2d/crossbow.png", "/image2d/fx_fire.png", 0.8f, 1, 8, 4, 2, false, 1, 5,0);
        } else if (id == 4) {
            return new Weapon("/image2d/m16.png", "/image2d/fx_fire.png", 0.82f, 0.9f, 3, 1, 2, false, 30, 8,0);
        } else if (id == 5) {
            return new Weapon("/image2d/shotgun.png", "/image2d/fx_fire.png", 0.755f, 1, 80, 5, 2, false, 8, 15,0);
        } else {
            return null;
        }
    }

    public static GameConfig loadFromText(String fileName) {
        String strFile = Model.readResource( fileName );
    	return new GameConfig(strFile);
    }

    public GameConfig(String fileString) {
        int i, pos;

        entries = new Hashtable();
        String[] lines = Model.splitStrings(fileString, '\n');

        for (i = 0; i < lines.length; ++i) {
            // Lines without '=' are skipped. Only the first '=' splits, so "a=b=c" stores key "a"
            // with value "b=c". A repeated key overwrites the earlier value, and trim removes a
            // trailing '\r' left by CRLF text.
            if ((pos = lines[i].indexOf('=')) >= 0) {
                String key = lines[i].substring(0, pos).trim();
                String data = lines[i].substring(pos + 1).trim();

                entries.put(key, data);
            }
        }
    }

    public String getString(String key) {
        String result;

        // A missing key is logged and returned as null.
        if ((result = (String) entries.get(key)) == null) {
            System.out.println("Stringer: " + key + " not found");
        }
        return result;
    }

    public int getInt(String key) {
        return Integer.parseInt(getString(key));
    }

    public float getFloat(String key) {
        return Float.parseFloat(getString(key));
    }

    /**
     * Replaces only the first occurrence of src with dst; for example, replaceFirst("a%b", "X",
     * "%") gives "aXb", and the string comes back unchanged when src is absent.
     */
    public static String replaceFirst(String str, String dst, String src) {
        int pos;

        if ((pos = str.indexOf(src)) >= 0) {
            str = str.substring(0, pos) + dst + str.substring(pos + src.length());
        }
        return str;
    }
    
    //smooth an image to make it less jaggy (3x3 box blur, alpha kept).
	public static Image smooth (Image in, boolean doSmooth){
		if(doSmooth)
		{
			int			srcw=in.getWidth();
			int			srch=in.getHeight();
			int			size=srcw*srch;
			int[]		pixels		=new int[size];
			int[]		rgbdata		=new int[size];
			int			res;
			int			alpha;
			int			r1,r2,r3;
			int			g1,g2,g3;
			int			b1,b2,b3;
			int			r1o,r2o,r3o;
			int			g1o,g2o,g3o;
			int			b1o,b2o,b3o;
			int			r1d,r2d,r3d;
			int			g1d,g2d,g3d;
			int			b1d,b2d,b3d;
			in.getRGB(pixels,0,srcw,0,0,srcw,srch);
	
		// Each pixel past the first row and before the last gets the per-channel mean of itself
		// and its eight neighbours, keeping its own alpha. Slots outside this range stay 0, which
		// is fully transparent. At row ends, i-1 and i+1 reach into the adjacent row.
		for(int i=srcw+1;i<rgbdata.length-1-srcw;i++){
		alpha=pixels[i]>>>24;
		r1=(pixels[i-1-srcw]>>16)&255;g1=(pixels[i-1-srcw]>>8)&255;b1=pixels[i-1-srcw]&255;
		r2=(pixels[i-srcw]>>16)&255;g2=(pixels[i-srcw]>>8)&255;b2=pixels[i-srcw]&255;
		r3=(pixels[i+1-srcw]>>16)&255;g3=(pixels[i+1-srcw]>>8)&255;b3=pixels[i+1-srcw]&255;
		r1o=(pixels[i-1]>>16)&255;g1o=(pixels[i-1]>>8)&255;b1o=pixels[i-1]&255;
		r2o=(pixels[i]>>16)&255;g2o=(pixels[i]>>8)&255;b2o=pixels[i]&255;
		r3o=(pixels[i+1]>>16)&255;g3o=(pixels[i+1]>>8)&255;b3o=pixels[i+1]&255;
		r1d=(pixels[i-1+srcw]>>16)&255;g1d=(pixels[i-1+srcw]>>8)&255;b1d=pixels[i-1+srcw]&255;
		r2d=(pixels[i+srcw]>>16)&255;g2d=(pixels[i+srcw]>>8)&255;b2d=pixels[i+srcw]&255;
		r3d=(pixels[i+1+srcw]>>16)&255;g3d=(pixels[i+1+srcw]>>8)&255;b3d=pixels[i+1+srcw]&255;
		res=alpha<<24;
		// The nine-value sum is divided by 9 with integer division, so nine 255s give 255 and the
		// result always fits in 8 bits.
		res|=((r1+r2+r3+r1o+r2o+r3o+r1d+r2d+r3d)/9)<<16;
		res|=((g1+g2+g3+g1o+g2o+g3o+g1d+g2d+g3d)/9)<<8;
		res|=((b1+b2+b3+b1o+b2o+b3o+b1d+b2d+b3d)/9);
		rgbdata[i]=res;
		}
	
	Image texture=Image.createRGBImage(rgbdata,srcw,srch,true);
	return texture;
	}
	else
	{
		return in;
	}
	}
	
	//rescale picture to the given size (nearest neighbour).
	public static Image scaleImage(Image image, int newWidth, int newHeight) {
			float widthScale = (float) newWidth / (float) image.getWidth();
			float heightScale = (float) newHeight / (float) image.getHeight();
			int srcWidth = image.getWidth();
			int srcHeight = image.getHeight();
			int[] pmain = new int[srcWidth * srcHeight];
			int[] pret = new int[(int) (srcWidth * widthScale)
					* (int) (srcHeight * heightScale)];
			image.getRGB(pmain, 0, srcWidth, 0, 0, srcWidth, srcHeight);
			int mainWide = (int) (srcWidth * widthScale);
			for (int w = 0; w < mainWide; w++) {
				for (int h = 0; h < pret.length / mainWide; h++) {
					// Maps the first and last output columns onto the first and last source
					// columns. A fraction above 0.5 rounds up and exactly 0.5 rounds down; for
					// example, scaling 4 pixels to 7 gives fx = w/2, so w=1 picks column 0.
					float fx = (float) w * (float) (srcWidth - 1) / (float) (mainWide - 1);
					int x = fx - Math.floor(fx) > 0.5f ? (int)Math.ceil(fx) : (int)Math.floor(fx);
					
					float fy = (float) h * (float) (srcHeight - 1) / (float) (pret.length / mainWide - 1);
					int y = fy - Math.floor(fy) > 0.5f ? (int)Math.ceil(fy) : (int)Math.floor(fy);
					
					pret[w + h * mainWide] = pmain[x + y * srcWidth];
				}
			}
			Image nb = Image.createRGBImage(pret, (int) (srcWidth * widthScale),
					(int) (srcHeight * heightScale), true);
			System.gc();
			return nb;
		}
}
