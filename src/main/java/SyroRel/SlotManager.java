package SyroRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds the six weapon slots, indexed 0 to 5. A slot stays null while its shop unlock flag is not
 * 1. Slot 0 is always filled here. The current slot is whatever GameConfig.currentWeapon points at,
 * so that index must always name a filled slot.
 */
public class SlotManager
{
    public Weapon[] slots;
    private int currentSlot;

    public final Weapon[] getSlots() {
        return this.slots;
    }

    public SlotManager(int slotX, int slotY) {
        // These are the starting reserves per slot index, used only on a fresh start for weapons
        // that are not auto-fire. This static array is replaced each time a SlotManager is built.
        SlotManager.startReserves = new int[] { 50, 84, 168, 31, 120, 68 };
        this.currentSlot = GameConfig.currentWeapon;
        this.slots = new Weapon[6];
        this.slots[0] = GameConfig.weaponSpec(0);
        if (ShopScreen.pistolUnlocked == 1) {
            this.slots[1] = GameConfig.weaponSpec(1);
        }
        if (ShopScreen.twoPistolUnlocked == 1) {
            this.slots[2] = GameConfig.weaponSpec(2);
        }
        if (ShopScreen.crossbowUnlocked == 1) {
            this.slots[3] = GameConfig.weaponSpec(3);
        }
        if (ShopScreen.m16Unlocked == 1) {
            this.slots[4] = GameConfig.weaponSpec(4);
        }
        if (ShopScreen.shotgunUnlocked == 1) {
            this.slots[5] = GameConfig.weaponSpec(5);
        }
        // The fresh-start reset runs only when exactly one level is available. Auto-fire weapons
        // get 400 instead of their startReserves entry.
        if (SilentEvil.instance.getAvailableLevelCount() == 1) {
            for (int i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] != null) {
                    this.slots[i].clearState();
                    if (!this.slots[i].isAutoFire()) {
                        this.slots[i].refill(SlotManager.startReserves[i]);
                    }
                    else {
                        this.slots[i].refill(400);
                    }
                }
            }

        }
        // This must run after the defaults above so that saved reserves and loaded rounds override them.
        this.loadState();
        this.currentSlot = GameConfig.currentWeapon;
        // This assumes currentWeapon names a filled slot. A locked index here throws a
        // NullPointerException.
        this.getCurrentSlot().setSpread(slotX, slotY);
        if (Level.objectMode == 1) {
            Weapon.objectMarker = new ShopEffectB();
        }
        Weapon.ray = new HitRecord();
        Weapon.bloodFrames = new Image[7];
        try {
            for (int i = 0; i < Weapon.bloodFrames.length; ++i) {
                Weapon.bloodFrames[i] = Image.createImage("/image2d/blood/screen_blood_0" + (i + 1) + ".png");
            }
            Weapon.readyImage = Image.createImage("/image2d/hud_crosshair_00.png");
            Weapon.emptyImage = Image.createImage("/image2d/hud_crosshair_01.png");
        } catch (Throwable t) {
            // Checked exceptions from image loading pass through unchanged and abort construction.
            throw rethrow(t);
        }
        Weapon.weaponPoint = new Vertex3();
    }

    /**
     * After this the slots array is null, so no other method may be called on this instance.
     */
    public final void release() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].clearState();
                this.slots[i] = null;
            }
        }
        this.slots = null;
    }

    public final Weapon getCurrentSlot() {
        // This reads the shared static GameConfig.currentWeapon, not the currentSlot field.
        return this.slots[GameConfig.currentWeapon];
    }

    /**
     * Does nothing in the tutorial. Otherwise it clears the old weapon's state and steps
     * cyclically past empty slots. With only slots 0 and 2 filled and currentWeapon 2, it tries 3,
     * 4 and 5, then stops at 0. The loop ends because slot 0 is never null before release.
     */
    public final void nextSlot(final int slotX, final int slotY) {
        if (!GameLevel.isTutorial) {
            do {
                if (this.getCurrentSlot() != null) {
                    this.getCurrentSlot().clearState();
                }
                GameConfig.currentWeapon = GameConfig.currentWeapon + 1;
                GameConfig.currentWeapon = GameConfig.currentWeapon % this.slots.length;
            } while (this.getCurrentSlot() == null);

            // Slots 1 to 4 set meleeMode 0 and slot 0 sets 1. Slot 5 leaves the previous value.
            if (GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 2 || GameConfig.currentWeapon == 3 || GameConfig.currentWeapon == 4) {
                Weapon.meleeMode = 0;
            }
            if (GameConfig.currentWeapon == 0) {
                Weapon.meleeMode = 1;
            }
            this.getCurrentSlot().setSpread(slotX, slotY);
        }
    }

    public final void drawHud(final Graphics graphics, final int offsetY, final int width, final int height) {
        final Weapon currentSlot = this.getCurrentSlot();
        currentSlot.render(graphics, 0, offsetY, width, height);
        // The bar is drawn only while the weapon reloads. It is half the screen wide, starts
        // at width/4, and is at least 6 px tall. For width 240 and height 320 it is a 120x6 box at
        // x 60, y 312 + offsetY. If getReloadPercent is 50, the fill is 60 px.
        if (currentSlot.isReloading()) {
            final int barWidth = width / 2;
            // 16777215 is 0xFFFFFF, white.
            graphics.setColor(16777215);
            graphics.drawRect(barWidth - barWidth / 2, -8 + height - Math.max(height / 50, 6) + 6 + offsetY, barWidth, Math.max(height / 50, 6));
            graphics.fillRect(barWidth - barWidth / 2, -8 + height - Math.max(height / 50, 6) + 6 + offsetY, barWidth * currentSlot.getReloadPercent() / 100, Math.max(height / 50, 6));
        }
    }

    public SlotManager() {}

    public static Image scaleImage(final Image image, final float scaleX, final float scaleY) {
        // Fractional target sizes are truncated toward zero.
        return scaleBilinear(image, (int)(image.getWidth() * scaleX), (int)(image.getHeight() * scaleY));
    }

    /**
     * Returns the same Image when the size is unchanged. Otherwise it builds a new RGB image with
     * alpha kept.
     */
    public static Image scaleBilinear(final Image src, final int newWidth, final int newHeight) {
        if (src.getWidth() == newWidth && src.getHeight() == newHeight) {
            return src;
        }
        final int[] rgbData = new int[src.getWidth() * src.getHeight()];
        src.getRGB(rgbData, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        final int[] rgbData2 = new int[newWidth * newHeight];
        final int width = src.getWidth();
        final int height = src.getHeight();
        try {
            for (int x = 0; x < newWidth; ++x) {
                for (int y = 0; y < newHeight; ++y) {
                    // source position in 16.16 fixed point
                    final int fixedX = (x << 16) / newWidth * width;
                    // Sizes must stay below 32768 so x << 16 and the product with the source size
                    // fit in an int. When 100 px scales to 200, x 101 gives 6619136 / 200 = 33095,
                    // times 100 is 3309500. That is source column 50 with fraction 32700, about
                    // 50.5.
                    final int fixedY = (y << 16) / newHeight * height;
                    final int srcX = fixedX >>> 16;
                    final int srcY = fixedY >>> 16;
                    final int fracX = fixedX & 0xFFFF;
                    final int fracY = fixedY & 0xFFFF;
                    final int topLeft = srcX + srcY * width;
                    int bottomRight = topLeft;
                    int bottomLeft = topLeft;
                    int topRight = topLeft;
                    // On the last column or row the neighbours fall back to the edge pixel,
                    // keeping every index inside rgbData.
                    if (srcX < width - 1) {
                        ++topRight;
                        ++bottomRight;
                    }
                    if (srcY < height - 1) {
                        bottomLeft += width;
                        bottomRight += width;
                    }
                    // interpolate each ARGB channel between the four neighbouring pixels
                    rgbData2[x + y * newWidth] = ((rgbData[topLeft] >>> 24) * (65535 - fracX) + (rgbData[topRight] >>> 24) * fracX >>> 16)
                            * (65535 - fracY) + ((rgbData[bottomLeft] >>> 24) * (65535 - fracX) + (rgbData[bottomRight] >>> 24) * fracX >>> 16) * fracY
                            >>> 16 << 24 | ((rgbData[topLeft] >> 16 & 0xFF) * (65535 - fracX) + (rgbData[topRight] >> 16 & 0xFF) * fracX
                            >>> 16) * (65535 - fracY)
                            + ((rgbData[bottomLeft] >> 16 & 0xFF) * (65535 - fracX) + (rgbData[bottomRight] >> 16 & 0xFF) * fracX >>> 16) * fracY
                            >>> 16 << 16 | ((rgbData[topLeft] >> 8 & 0xFF) * (65535 - fracX) + (rgbData[topRight] >> 8 & 0xFF) * fracX >>> 16)
                            * (65535 - fracY)
                            + ((rgbData[bottomLeft] >> 8 & 0xFF) * (65535 - fracX) + (rgbData[bottomRight] >> 8 & 0xFF) * fracX >>> 16) * fracY
                            >>> 16 << 8 | ((rgbData[topLeft] & 0xFF) * (65535 - fracX) + (rgbData[topRight] & 0xFF) * fracX >>> 16)
                            * (65535 - fracY) + ((rgbData[bottomLeft] & 0xFF) * (65535 - fracX) + (rgbData[bottomRight] & 0xFF) * fracX >>> 16) * fracY
                            >>> 16;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            // If an index does go out of range, filling stops. The remaining pixels stay 0 and the
            // partial image is still returned.
            ex.printStackTrace();
        }
        return Image.createRGBImage(rgbData2, newWidth, newHeight, true);
    }

	/**
	 * The record layout is slot 0's reserve, then reserve and loaded rounds for each unlocked
	 * slot from 1 to 5. It has no markers, so the unlock flags must match those in effect at save time
	 * or every later field shifts.
	 */
	public void loadState() {
		try {
			if (ModelCodec.getRecordCount("SE_PATRONS") != 0) {
				final byte[] record = ModelCodec.readRecord("SE_PATRONS", 1);
				final ByteArrayInputStream in = new ByteArrayInputStream(record);
				final DataInputStream dis = new DataInputStream(in);
				this.slots[0].refill(dis.readInt());
				if (ShopScreen.pistolUnlocked == 1) {
					this.slots[1].setReserve(dis.readInt());
					this.slots[1].setLoaded(dis.readInt());
				}
				if (ShopScreen.twoPistolUnlocked == 1) {
					this.slots[2].setReserve(dis.readInt());
					this.slots[2].setLoaded(dis.readInt());
				}
				if (ShopScreen.crossbowUnlocked == 1) {
					this.slots[3].setReserve(dis.readInt());
					this.slots[3].setLoaded(dis.readInt());
				}
				if (ShopScreen.m16Unlocked == 1) {
					this.slots[4].setReserve(dis.readInt());
					this.slots[4].setLoaded(dis.readInt());
				}
				if (ShopScreen.shotgunUnlocked == 1) {
					this.slots[5].setReserve(dis.readInt());
					this.slots[5].setLoaded(dis.readInt());
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void saveState() {
		try {
			try {
				// Dropping the whole store leaves the new record as the only one. A fresh
				// RecordStore gives its first record ID 1, which loadState reads.
				RecordStore.deleteRecordStore("SE_PATRONS");
			} catch (RecordStoreNotFoundException notFound) {
				// nothing saved yet
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(out);
			// The write order here must match the read order in loadState exactly.
			dos.writeInt(this.slots[0].getReserve());
			if (ShopScreen.pistolUnlocked == 1) {
				dos.writeInt(this.slots[1].getReserve());
				dos.writeInt(this.slots[1].getLoaded());
			}
			if (ShopScreen.twoPistolUnlocked == 1) {
				dos.writeInt(this.slots[2].getReserve());
				dos.writeInt(this.slots[2].getLoaded());
			}
			if (ShopScreen.crossbowUnlocked == 1) {
				dos.writeInt(this.slots[3].getReserve());
				dos.writeInt(this.slots[3].getLoaded());
			}
			if (ShopScreen.m16Unlocked == 1) {
				dos.writeInt(this.slots[4].getReserve());
				dos.writeInt(this.slots[4].getLoaded());
			}
			if (ShopScreen.shotgunUnlocked == 1) {
				dos.writeInt(this.slots[5].getReserve());
				dos.writeInt(this.slots[5].getLoaded());
			}
			final byte[] record = out.toByteArray();
			dos.close();
			out.close();
			final RecordStore store = RecordStore.openRecordStore("SE_PATRONS", true);
			try {
				store.addRecord(record, 0, record.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape undeclared. The RuntimeException
		// return type exists only so callers can write "throw rethrow(t)".
		throw (T) thrown;
	}
    
    
    
    /**
     * Entries line up with slot indexes 0 to 5.
     */
    public static int[] startReserves = null;

}
