/*
 * Reads a text level description through GameConfig into the static fields below and builds the
 * Scene and GameWorld for play. loadLevel first resets every per-level static, then reads keys in
 * order, building the scene before any point lists so each parsed point can look up its sector.
 * Each Level instance is only a point: a position from a "x,y,z;x,y,z" string plus the sector
 * index found for it. parseGuns fills Scene.guns, which loadLevel replaces with a fresh Vector
 * beforehand.
 */
package SyroRel;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Level {

	public static Level[] screamFrames;

	public static Image screamImage;

	public static Level[] pointFrames;

	public static String pointText;

	public static String pointImage;

	public static int pointLimit;

	public static Level shopFrame;

	public static Level object1Frame;

	public static String object1Name;

	public static int object1Scale;

	public static int screamMode;

	public static int objectMode;

	public static boolean fogEnabled;

	public static boolean mixFog;

	public static int startFog;

	public static int fogRed;

	public static int fogGreen;

	public static int fogBlue;

	public static String sky0;

	public static String sky1;

	public static String sky2;

	public static String sky3;

	public static boolean rgbMode;

	public static int visible;

	public static int lightX;

	public static int lightY;

	public static int lightZ;

	public static int[] screamCounters;

	public static int[] pointCounters;

	public static boolean flagA;

	public static boolean flagB;

	public static boolean flagC;

	public static boolean flagD;

	public static String music;

	public static int skyColor;

	public static int monsterCount;

	public static int ghostCount;

	public static int sirenCount;

	public static int spidermanCount;

	public static String exit1;

	public static String exit2;

	Vec3 spawn;

	int spawnIndex;

	public Level() {

	}

	/**
	 * Spaces are removed before splitting, so "1, 2, 3; 4,5,6" yields two points, (1,2,3) and
	 * (4,5,6). Empty fields between separators are skipped by the split, and only the first three
	 * numbers of each unit are used. A null string gives null rather than an empty array.
	 */
	public static Level[] parseUnits(final String path, final Scene map) {
		if (path == null)
			return null;
		final StringBuffer buffer = new StringBuffer();
		char c;
		for (int j = 0; j < path.length(); j++) {
			if ((c = path.charAt(j)) != ' ')
				buffer.append(c);
		}

		final String units[] = Model.splitStrings(buffer.toString(), ';');
		final Level[] points = new Level[units.length];
		int val[];
		Vec3 spawn;
		for (int i = 0; i < points.length; i++) {
			val = Model.splitInts(units[i], ',');
			spawn = new Vec3(val[0], val[1], val[2]);
			points[i] = new Level(spawn, map);
		}

		return points;
	}

	/**
	 * spawnIndex is the sector under the point, -1 without a scene (the camera offsets).
	 */
	public Level(Vec3 spawn, Scene model) {
		this.spawn = spawn;
		// The sector is searched using only x and z, so the height of the point does not affect
		// which sector it belongs to.
		this.spawnIndex = model == null ? -1 : model.findSector(-1, spawn.x, spawn.z);
	}

	/**
	 * Only the exact lowercase string "true" counts; "TRUE", "1" or a missing key all give false.
	 */
	public static boolean parseFlag(final String val) {
		if (val == null)
			return false;
		return val.equals("true");
	}

	/**
	 * Gives the same result as parseFlag for every input: anything other than exactly "true" is
	 * false.
	 */
	public static boolean parseBoolean(final String parameter) {
		if (parameter == null)
			return false;
		else if (parameter.equals("false"))
			return false;
		else if (parameter.equals("true"))
			return true;
		return false;
	}

	public static GameWorld loadLevel(final int width, final int height, final String path) throws IOException {

		// Every static is cleared before reading, so a key missing from this level cannot inherit
		// the value left by the previously loaded level.
		Scene.guns = new Vector();
		screamCounters = null;
		pointCounters = null;

		screamMode = 0;

		sky0 = sky1 = sky2 = sky3 = null;
		visible = 0;
		startFog = 0;
		rgbMode = fogEnabled = mixFog = false;
		fogRed = fogGreen = fogBlue = 0;
		objectMode = 0;
		screamImage = null;
		screamFrames = null;
		GameLevel.missionMode = 0;
		GameLevel.snowMode = 0;
		pointText = null;
		pointImage = null;
		pointFrames = null;
		object1Name = null;
		object1Scale = 0;
		object1Frame = null;
		shopFrame = null;

		final GameConfig config = GameConfig.loadFromText(path);

		screamMode = (parseFlag(config.getString("SCREAM")) ? 1 : 0);

		exit1 = config.getString("EXIT_1");
		exit2 = config.getString("EXIT_2");

		skyColor = 0;
		// The sky colour is packed as opaque ARGB only when the red key exists; for R=10, G=20,
		// B=30 the result is 0xFF0A141E. Without the key it stays 0.
		if (config.getString("SKY_COLOR_R") != null)
			skyColor = (config.getInt("SKY_COLOR_R") << 16) | (config.getInt("SKY_COLOR_G") << 8)
					| (config.getInt("SKY_COLOR_B") | (0xff << 24));

		parseGuns(config.getString("GUNS"));

		music = config.getString("MUSIC");

		monsterCount = config.getInt("MONSTER");
		ghostCount = config.getInt("GHOST");
		sirenCount = config.getInt("SIREN");
		spidermanCount = config.getInt("SPIDERMAN");

		sky0 = config.getString("SKY_0");
		sky1 = config.getString("SKY_1");
		sky2 = config.getString("SKY_2");
		sky3 = config.getString("SKY_3");

		visible = config.getInt("VISIBLE");
		startFog = config.getInt("START_FOG");
		rgbMode = parseFlag(config.getString("RGB"));
		fogEnabled = parseFlag(config.getString("FOG"));
		mixFog = config.getInt("MIX_FOG") != 0;

		fogRed = config.getInt("FOG_COLOR_R");
		fogGreen = config.getInt("FOG_COLOR_G");
		fogBlue = config.getInt("FOG_COLOR_B");

		objectMode = (parseFlag((config.getString("OBJECT")))) ? 1 : 0;

		final float ms = config.getFloat("WORLD_SCALE");

		// The single WORLD_SCALE value is applied equally on all three axes.
		final Model[] meshes = MeshInstance.loadMeshes(config.getString("WORLD_MODEL"), ms, ms, ms);

		Skybox skybox = null;

		final String skyboxModel = config.getString("SKYBOX_MODEL");
		final String skyboxSkin = config.getString("SKYBOX_TEXTURE");
		if (skyboxModel != null && skyboxSkin != null)
			skybox = new Skybox(config.getString("SKYBOX_MODEL"), config.getString("SKYBOX_TEXTURE"));

		final String textures[] = Model.splitStrings(config.getString("WORLD_TEXTURE"), ';');
		final Texture textureMesh[] = new Texture[textures.length];

		// Each entry in the semicolon-separated texture list is loaded in order, and filtering
		// follows the current Settings.textureFilter at load time.
		for (int i = 0; i < textureMesh.length; i++) {
			textureMesh[i] = Texture.loadScaled(textures[i]);
			textureMesh[i].setFiltered(Settings.textureFilter != 0);
		}

		// The scene has to exist here, before any parseUnits call below, because each point
		// resolves its sector against this map.
		final Scene map = MeshFactory.createScene(meshes);
		map.setTextures(textureMesh);

		if (screamMode == 1) {
			screamImage = Image.createImage(config.getString("SCREAM_IMAGE"));
			SoundManager.soundPaths[5] = config.getString("SCREAM_VOICE");
			screamFrames = parseUnits(config.getString("SCREAM_DRAW"), map);
			// One counter is kept per scream point, indexed the same way as screamFrames.
			screamCounters = new int[screamFrames.length];
		}

		GameLevel.missionMode = (parseFlag(config.getString("MISION")) ? 1 : 0);
		GameLevel.snowMode = (parseFlag(config.getString("SNOW")) ? 1 : 0);

		pointText = config.getString("POINT_TEXT");
		pointImage = config.getString("POINT_IMAGE");
		pointFrames = parseUnits(config.getString("POINT_DRAW"), map);
		pointCounters = new int[pointFrames.length];

		if (objectMode == 1) {
			object1Name = config.getString("OBJECT_1_NAME");
			object1Scale = config.getInt("OBJECT_1_SCALE");
			object1Frame = parseUnits(config.getString("OBJECT_1"), map)[0];
		}

		// Shop, start, finish and object entries use only their first point; any further points in
		// those strings are ignored.
		shopFrame = parseUnits(config.getString("SHOP_DRAW"), map)[0];

		final Level start = parseUnits(config.getString("START"), map)[0];
		final Level finish = parseUnits(config.getString("FINISH"), map)[0];

		final Level enemies[] = parseUnits(config.getString("ENEMIES"), map);

		final int enemyMax = config.getInt("ENEMY_COUNT");
		final int enemyFrequency = config.getInt("FREQUENCY");

		final GameWorld world = new GameWorld(width, height, map, start, finish, enemies, enemyMax, enemyFrequency);

		// The skybox is attached to the world's scene after construction; it stays null unless
		// both the skybox model and texture keys are given.
		world.getScene().setSkybox(skybox);

		return world;
	}

	/**
	 * Each semicolon-separated entry must hold at least four comma-separated integers, which
	 * become the Gun's four constructor arguments. Spaces are stripped first, as in parseUnits.
	 */
	public static void parseGuns(String data) {
		if (data == null)
			return;

		final StringBuffer buffer = new StringBuffer();
		char c;
		for (int j = 0; j < data.length(); j++) {
			if ((c = data.charAt(j)) != ' ') {
				buffer.append(c);
			}
		}
		data = buffer.toString();

		final String guns[] = Model.splitStrings(data, ';');

		for (int i = 0; i < guns.length; i++) {
			final int values[] = Model.splitInts(guns[i], ',');

			Scene.guns.addElement(new Gun(values[0], values[1], values[2], values[3]));
		}
	}

}
