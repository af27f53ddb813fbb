/*
 * Persists six integer settings in the record store named SilentEvil_options, in this order: sound
 * flag, display size, FPS display, texture filter, difficulty and half textures. save deletes the
 * store, recreates it and appends one record. load reads the record with the highest ID and pushes
 * each value back into SilentEvil.instance and Settings. The read order in load must match the
 * write order in save.
 */
package SyroRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsStore {
	private RecordStore store;
	private Settings settingsCache;
	private KeyHandler keyHandler;

	public OptionsStore() {
		store = null;
	}

	public final void load() {
		try {
			// Opening without create only probes for the store. A missing store throws and is
			// ignored, the next open then throws again, and load leaves all settings untouched.
			store = RecordStore.openRecordStore("SilentEvil_options", false);
			store.closeRecordStore();
		} catch (RecordStoreException recordstoreexception) {
		}
		try {
			store = RecordStore.openRecordStore("SilentEvil_options", false);

			// getNextRecordID minus 1 addresses the last record added. save leaves one record in a
			// fresh store, so after a save this reads record 1.
			byte buffer[] = store.getRecord(store.getNextRecordID() - 1);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(buffer);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			SilentEvil.instance.setSound(datainputstream.readInt() == 1);
			SilentEvil.instance.setDisplaySize(datainputstream.readInt());
			Settings.showFps = datainputstream.readInt();
			Settings.textureFilter = datainputstream.readInt();
			Settings.difficulty = datainputstream.readInt();
			Settings.halfTextures = datainputstream.readInt();
			datainputstream.close();
			bytearrayinputstream.close();
			store.closeRecordStore();
			store = null;
		} catch (RecordStoreException recordstoreexception) {
		} catch (IOException ioexception) {
			throw sneakyThrow(ioexception);
		}
	}

	public final void save() {
		try {
			// Deleting first means each save leaves exactly one record behind; if the store is
			// missing, the delete throws and the exception is ignored.
			RecordStore.deleteRecordStore("SilentEvil_options");
		} catch (RecordStoreException recordstoreexception) {
		}
		try {
			store = RecordStore.openRecordStore("SilentEvil_options", true);
		} catch (RecordStoreException recordstoreexception) {
			throw sneakyThrow(recordstoreexception);
		}
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);

			dataoutputstream.writeInt(SilentEvil.instance.isSound() ? 1 : 0);

			dataoutputstream.writeInt(SilentEvil.instance.getDisplaySize());

			dataoutputstream.writeInt(Settings.showFps);

			dataoutputstream.writeInt(Settings.textureFilter);

			dataoutputstream.writeInt(Settings.difficulty);

			dataoutputstream.writeInt(Settings.halfTextures);

			dataoutputstream.close();
			bytearrayoutputstream.close();

			try {
				store.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
			} finally {
				store.closeRecordStore();
			}
			store = null;
		} catch (IOException ioexception) {
			throw sneakyThrow(ioexception);
		} catch (RecordStoreException recordstoreexception) {
			throw sneakyThrow(recordstoreexception);
		}
	}

	/* Rethrows a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
