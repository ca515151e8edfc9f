/*
 * Reads the sample scenes.xml from the app's assets, from a local SceneServer with and without a
 * category filter, and from a file written by saveData, and expects the same scenes each way.
 * Other tests cover a file whose tags do not match, a name holding an escaped ampersand that must
 * survive a save and read, and a server that has stopped.
 */
package com.selrifen.androidar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SceneServer;

@RunWith(RobolectricTestRunner.class)
public class SceneXMLReaderTest {

	/**
	 * The asset file read from disk, so the server serves the same content the asset reader loads
	 * as "scenes.xml".
	 */
	private static final File SAMPLE = new File("src/main/assets/scenes.xml");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheSampleFromTheAssetsTheSceneServerAndASavedFile() throws IOException {
		SceneXMLReader fromAssets = new SceneXMLReader("scenes.xml", false, RuntimeEnvironment.getApplication());
		assertSample(fromAssets.readManifest());

		SceneServer server = new SceneServer(SAMPLE, 0);
		try {
			// With the "History tours" category the server still returns all three sample scenes.
			assertSample(new SceneXMLReader(server.getUrl("/scenes"), new ArrayList<String>(Arrays.asList("History tours")),
					false, 0).readManifest());
			// The category goes to the server in the request body.
			assertEquals("<category>History</category>", server.getLastRequestBody());
			assertSample(new SceneXMLReader(server.getUrl("/scenes"), false, 0).readManifest());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}

		// What saveData writes reads back from the file: ids, names and each model's type and transform.
		File saved = folder.newFile("saved.xml");
		// Writes what the asset reader read, then reads it back with the file constructor.
		fromAssets.saveData(saved.getPath());
		List<SceneData> again = new SceneXMLReader(saved.getPath(), false).readManifest();
		assertEquals(3, again.size());
		assertEquals(2, again.get(1).id);
		assertEquals("Stone Bridge", again.get(1).name);
		assertEquals("bridge.obj", again.get(1).models.get(0).id);
		assertEquals(2, again.get(2).models.get(0).getModelType());
		// The bridge model's z translation of -8 survives the round trip.
		assertEquals(-8f, again.get(1).models.get(0).getTransforms().get(0).getTranslation().getZ(), 0f);
	}

	@Test
	public void aMalformedFileKeepsWhatWasReadBeforeTheFault() throws IOException {
		File file = folder.newFile("malformed.xml");
		FileWriter out = new FileWriter(file);
		// The latitude is not a number, the type has a leading space, and the second scene ends
		// with a mismatched "</scen>".
		out.write("<scenes><scene><id>7</id><name>Kept</name><location><latitude>north</latitude></location>"
				+ "<models><model><id_model>m</id_model><type> 2</type></model></models></scene>"
				+ "<scene><name>Cut off</name></scen>");
		out.close();

		List<SceneData> scenes = new SceneXMLReader(file.getPath(), false).readManifest();

		// A value that is not a number is skipped; the mismatched end tag stops the parse.
		assertEquals(1, scenes.size());
		assertEquals("Kept", scenes.get(0).name);
		// The unreadable latitude leaves 999 in place.
		assertEquals(999, scenes.get(0).location.getLatitude(), 0);
		assertEquals(1, scenes.get(0).models.size());
		// " 2" with its leading space yields type 0, not 2.
		assertEquals(0, scenes.get(0).models.get(0).getModelType());
	}

	@Test
	public void aNameWithAnEntityIsReadWholeAndSavedSoItReadsBack() throws IOException {
		File file = folder.newFile("entity.xml");
		FileWriter out = new FileWriter(file);
		out.write("<scenes><scene><id>1</id><name>Fish &amp; Chips</name></scene></scenes>");
		out.close();

		SceneXMLReader reader = new SceneXMLReader(file.getPath(), false);
		// The entity is read as one whole name, "Fish & Chips".
		assertEquals("Fish & Chips", reader.readManifest().get(0).name);

		File saved = folder.newFile("saved.xml");
		// Saving must escape the ampersand again for the file to read back.
		reader.saveData(saved.getPath());
		List<SceneData> again = new SceneXMLReader(saved.getPath(), false).readManifest();
		assertEquals(1, again.size());
		assertEquals("Fish & Chips", again.get(0).name);
	}

	@Test
	public void aSceneServerThatIsGoneGivesNoScenes() throws IOException {
		SceneServer server = new SceneServer(SAMPLE, 0);
		// The URL is taken before the server stops, so it points at a port nobody serves.
		String url = server.getUrl("/scenes");
		server.stop();

		// An unreachable server gives an empty list rather than an exception.
		assertEquals(0, new SceneXMLReader(url, false, 0).readManifest().size());
	}

	private static void assertSample(List<SceneData> scenes) {
		assertEquals(3, scenes.size());
		SceneData office = scenes.get(0), bridge = scenes.get(1), market = scenes.get(2);
		assertEquals(1, office.id);
		assertEquals("Old Post Office", office.name);
		assertEquals("History", office.category);
		assertEquals(-43.53, office.location.getLatitude(), 1e-9);
		assertEquals(172.637, office.location.getLongitude(), 1e-9);
		// Extra attributes are looked up by key.
		assertEquals("+64 3 000 0001", office.getExtraAttrib("PHONE_NUMBER"));
		assertEquals("4", office.getExtraAttrib("RATING"));
		// A key the scene does not have gives null.
		assertNull(bridge.getExtraAttrib("RATING"));
		ModelData sign = market.models.get(0);
		assertEquals("market.png", sign.id);
		// The PNG model reads back as type 2, and its first transform has y translation 1 and
		// rotation y 1.
		assertEquals(2, sign.getModelType());
		assertEquals(1f, sign.getTransforms().get(0).getTranslation().getY(), 0f);
		assertEquals(1f, sign.getTransforms().get(0).getRotation().getY(), 0f);
	}
}
