package SyroRel;

public final class Gun {
	public Transform transform;
	public Model model;

	// this is used to know which weapon is to be stored in the player's inventory
	public int weaponType;

	/**
	 * The field is stored one above the argument, and render uses the field. For example, argument
	 * 0 gives field 1, which unlocks the pistol and fills arsenal slot 1. Arguments 0 and 1 share
	 * the pistol mesh. An argument outside 0 to 4 leaves model null.
	 */
	public Gun(int x, int y, int z, int weaponType) {
		this.weaponType = weaponType + 1;
		transform = new Transform();
		// The model sits 1200 below the given y, and render adds the 1200 back, so the pickup
		// range is measured from the given y.
		transform.setTranslation(x, y - 1200, z);
		if (weaponType == 1 || weaponType == 0) {
			model = new ModelCodec(Player.pistolMesh).unpack();
		}
		if (weaponType == 2) {
			model = new ModelCodec(Player.arbaletAltMesh).unpack();
		}
		if (weaponType == 4) {
			model = new ModelCodec(Player.drobMesh).unpack();
		}
		if (weaponType == 3) {
			model = new ModelCodec(Player.ak47Mesh).unpack();
		}
		System.gc();
	}

	public void render(Renderer renderer) {
		// Pick up the weapon when the player comes close enough
		Transform t = Settings.currentLevel.player.getBody().getTransform();

		if (GameLevel.isWithinRange(t.tx, t.ty, t.tz, transform.tx, transform.ty
				+ 1200, transform.tz, 1000)) {

			// The animation is chosen from the currentWeapon held before this pickup. It must run
			// before currentWeapon is overwritten below.
			if (GameConfig.currentWeapon == 0) {
				Settings.currentLevel.player.animator.frameData = Player.Goes_with_the_axe;
				Settings.currentLevel.player.animator.applyFrame(1);
			}

			if (GameConfig.currentWeapon == 1) {
				Settings.currentLevel.player.animator.frameData = Player.Comes_with_the_gun;
				Settings.currentLevel.player.animator.applyFrame(1);
			}

			if (GameConfig.currentWeapon == 2) {
				Settings.currentLevel.player.animator.frameData = Player.Comes_with_the_gun;
				Settings.currentLevel.player.animator.applyFrame(1);
			}

			if (GameConfig.currentWeapon == 3) {
				Settings.currentLevel.player.animator.frameData =
						Player.Goes_with_the_machine;
				Settings.currentLevel.player.animator.applyFrame(1);
			}
			if (GameConfig.currentWeapon == 4) {
				Settings.currentLevel.player.animator.frameData =
						Player.Goes_with_the_machine;
				Settings.currentLevel.player.animator.applyFrame(1);
			}
			if (GameConfig.currentWeapon == 5) {
				Settings.currentLevel.player.animator.frameData =
						Player.Goes_with_the_machine;
				Settings.currentLevel.player.animator.applyFrame(1);
			}
			if (weaponType == 1) {
				ShopScreen.pistolUnlocked = 1;
			}
			if (weaponType == 2) {
				ShopScreen.twoPistolUnlocked = 1;
			}
			if (weaponType == 3) {
				ShopScreen.crossbowUnlocked = 1;
			}
			if (weaponType == 4) {
				ShopScreen.m16Unlocked = 1;
			}
			if (weaponType == 5) {
				ShopScreen.shotgunUnlocked = 1;
			}

			// currentWeapon becomes the shifted field value, and saveSettingToStore persists it.
			GameConfig.currentWeapon = weaponType;
			Scene.guns.removeElement(this);
			// The slot index is the shifted value, so the weapons array needs an entry at argument
			// + 1.
			Weapon[] slots = Settings.currentLevel.player.getInventory().getSlots();
			// Create the weapon slot if it is still empty
			if (slots[weaponType] == null) {
				slots[weaponType] = GameConfig.weaponSpec(weaponType);
			}
			// This also runs for a slot created just above, so a new weapon starts refilled.
			if (slots[weaponType] != null) {
				// Refill the ammo using the shop's capacities
				slots[weaponType]
						.refill(ShopScreen.ammoCapacities[weaponType]);
			}
			// The ammo record's layout follows the unlock flags, so both are saved with the new flag.
			Settings.currentLevel.player.saveState();
			SilentEvil.instance.saveSettingToStore();
		}

		Transform view = renderer.transform(transform);
		renderer.project(model, view);
		renderer.addModel(model, 0, 0, 0, 0); // Add directly to renderer
		Enemy.offsetPieces(model, 2500);
	}

	public void dispose() {
		transform = null;
		model.dispose();
		model = null;
	}
}
