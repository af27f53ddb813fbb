/*
 * Drives a seven-item shop where items 0 to 5 are weapons tied to the inventory slot of the same
 * index and item 6 restores health. Prices are read once from a settings text file, and the
 * selected index steers the shown image, the price and what purchase does. paint draws the
 * background, money, item image, an ammo icon for owned weapons and the price, adding a prompt
 * only when canAfford holds. Buying an empty weapon slot creates the weapon, sets its static
 * unlock flag and saves; buying an owned one refills its ammo at a third of the price.
 */
package SyroRel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {
    /**
     * selectedIndex indexes this array, and its length of seven sets the wrap-around in nextItem
     * and previousItem.
     */
    private final String[] itemImagePaths = {"/image2d/item_0.png", "/image2d/item_1.png", "/image2d/item_2.png", "/image2d/item_3.png", "/image2d/item_4.png", "/image2d/item_5.png", "/image2d/item_6.png"};
    /**
     * Same order as the image paths, so index 6 holds the medicine price.
     */
    private final int[] weaponPrices;
    private SilentEvil game;
    private Player player;
    private int selectedIndex = 0;
    private Image currentImage;
    private Image bulletsImage;
	/**
	 * Ammo granted on purchase or refill, indexed by weapon slot 0 to 5; there is no entry for
	 * item 6.
	 */
	public static int[] ammoCapacities = {50, 84, 134, 30, 120, 38};
	/**
	 * Set to 1 when the matching weapon is first bought; being static they outlive this screen.
	 */
	public static int pistolUnlocked;
	public static int twoPistolUnlocked;
	public static int crossbowUnlocked;
	public static int m16Unlocked;
	public static int shotgunUnlocked;
	public Image shopBackground;

    public ShopScreen(SilentEvil game, Player player) {
        this.game = game;
        this.player = player;

        // Load config values for item prices.
        GameConfig config = GameConfig.loadFromText("/Configs/setting.txt");
        weaponPrices = new int[]{
            config.getInt("Axe"),
            config.getInt("Pistol"),
            config.getInt("Two_Pistol"),
            config.getInt("Crossbow"),
            config.getInt("M16"),
            config.getInt("Shotgun"),
            config.getInt("Medicine_Chest")
        };

        bulletsImage = loadImage("/image2d/bullets.png");

        loadCurrentImage();
        shopBackground = loadImage("/image2d/shopback.png");
    }

    private Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw SilentEvil.sneakyThrow(e);
        }
    }

    private int getPrice() {
        // Healing always costs the full price. A weapon costs full price while its slot is empty
        // and a third, truncated, once owned, e.g. 100 becomes 33.
        if (selectedIndex == 6) return weaponPrices[selectedIndex];
        if (isSlotEmpty()) {
            return weaponPrices[selectedIndex];
        } else if (isSlotOwned()) {
            return weaponPrices[selectedIndex] / 3;
        }
        return Short.MAX_VALUE;
    }

    /**
     * Healing is refused at full health (100). The balance compared against the price is
     * getMoney.
     */
    private boolean canAfford() {
        if (((selectedIndex == 6) && (player.getHealth() == 100))) {
			return false;
		}
		
		if (player.getMoney() >= getPrice()) {
            return true;
        }
        return false;
    }

    private boolean isSlotEmpty() {
        Weapon[] weapons = player.getInventory().getSlots();
        // Item 6 has no inventory slot, so this and isSlotOwned both report false for it, which is
        // how purchase reaches the healing branch.
        if (selectedIndex >= 0 && selectedIndex < 6) {
            return weapons[selectedIndex] == null;
        }
        return false;
    }

    private boolean isSlotOwned() {
        Weapon[] weapons = player.getInventory().getSlots();
        if (selectedIndex >= 0 && selectedIndex < 6) {
            return weapons[selectedIndex] != null;
        }
        return false;
    }

    public final void paint() {
        int screenWidth = Settings.screenWidth;
        int screenHeight = Settings.screenHeight;
        Settings.graphics.setColor(0x000000);
        Settings.graphics.fillRect(0, 0, screenWidth, screenHeight);
        int diff = screenHeight - ((screenHeight / 8) << 1);
        int rest = diff % 15;
        int startY = diff - rest;
		
        // The background is drawn first so the item image lands on top of it.
        Settings.graphics.drawImage(this.shopBackground, Settings.screenWidth / 2, Settings.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        if (canAfford()) {
		    TextRenderer.drawString(Settings.graphics, game.getGameText().getString("aW"), 5, 310, 1);
        }
		String moneyText = game.getGameText().getString("aX") + ":" + player.getMoney();
        TextRenderer.drawString(Settings.graphics, moneyText, 100, 10, 1);


        Settings.graphics.drawImage(currentImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        // The ammo icon's bottom-left corner sits at the bottom-left corner of the centred item
        // image.
        if (isSlotOwned()) {
            Settings.graphics.drawImage(
                    bulletsImage,
                    screenWidth / 2-currentImage.getWidth()/2,
                    screenHeight / 2 + currentImage.getHeight()/2,Graphics.BOTTOM | Graphics.LEFT);
        }

        String priceText = game.getGameText().getString("aY") + ":" + getPrice();
        TextRenderer.drawString(Settings.graphics, priceText, 100, 300, 1);
    }

    private void drawGradientTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        int topY = Math.min(y1, Math.min(y2, y3));
        int bottomY = Math.max(y1, Math.max(y2, y3));
        int steps = (bottomY - topY) / 3;

        for (int i = 0; i < steps; ++i) {
            int color = canAfford() ? (Math.min(255, (i * 255) / steps) << 8) : Math.min(255, (i * 255) / steps) << 16;
            g.setColor(color);
            g.setClip(0, topY + i * (bottomY - topY) / steps, Settings.screenWidth, bottomY);
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
        g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
    }

    private static void drawRadialGrid(Graphics g, int startX, int startY, int width, int height, int topY, int redMax, int greenMax, int blueMax) {
        int cellWidth = width / 15;
        int cellHeight = height / 15;
        int centerX = width / 2;
        int centerY = (height + startY) / 2;
        int maxDistance = (Math.abs(centerX) + Math.abs(centerY - startY)) / 2;

        for (int y = startY; y < startY + height; y += cellHeight) {
            for (int x = 0; x < width; x += cellWidth) {
                int distance = (Math.abs(centerX - x) + Math.abs(centerY - y)) / 2;
                if (distance < 0) distance = 0;
                if (distance > maxDistance) distance = maxDistance;

                int brightness = maxDistance - distance;
                int r = (redMax * brightness) / maxDistance;
                int gr = (greenMax * brightness) / maxDistance;
                int b = 0;
                g.setColor(r, gr, b);
                g.drawRect(x, y, cellWidth, cellHeight);
            }
        }
    }

    public final void purchase() {
        // A refused purchase leaves money and inventory untouched.
        if (!canAfford()) return;
        if (isSlotEmpty()) {
            Weapon[] weapons = player.getInventory().getSlots();
            // Money is taken before the weapon goes into the slot; after that getPrice would see
            // an owned slot and return only a third.
            player.spend(getPrice());
            weapons[selectedIndex] = GameConfig.weaponSpec(selectedIndex);
            weapons[selectedIndex].refill(ammoCapacities[selectedIndex]);
			// Item 0 has no unlock flag of its own.
			if (selectedIndex == 1) {
				pistolUnlocked = 1;
			}
			if (selectedIndex == 2) {
				twoPistolUnlocked = 1;
			}
			if (selectedIndex == 3) {
				crossbowUnlocked = 1;
			}
			if (selectedIndex == 4) {
				m16Unlocked = 1;
			}
			if (selectedIndex == 5) {
				shotgunUnlocked = 1;
			}
			// The ammo record's layout follows the unlock flags, so both are saved with the new flag.
			player.saveState();
			game.saveSettingToStore();
        } else if (isSlotOwned()) {
            Weapon[] weapons = player.getInventory().getSlots();
            // Refilling an owned weapon charges the reduced price and refills with the slot's
            // capacity value.
            player.spend(getPrice());
            weapons[selectedIndex].refill(ammoCapacities[selectedIndex]);
        } else if (selectedIndex == 6) {
            // Reached only for item 6, the one index with no inventory slot.
            player.spend(getPrice());
            player.setHealth(100);
        }
    }

    public void nextItem() {
        // Wraps forward, e.g. from 6 to (6 + 1) % 7 = 0.
        selectedIndex = (selectedIndex + 1) % itemImagePaths.length;
        loadCurrentImage();
    }

    public final void previousItem() {
        // Adding the length keeps the operand non-negative, since Java's % keeps the sign: from 0,
        // (0 - 1 + 7) % 7 = 6.
        selectedIndex = (selectedIndex - 1 + itemImagePaths.length) % itemImagePaths.length;
        loadCurrentImage();
    }

    public void loadCurrentImage() {
        // The image is loaded again from its resource on each selection change.
        currentImage = loadImage(itemImagePaths[selectedIndex]);
    }
}
