package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W1-W7 world and tool commands. */
class WorldTest {

	@TempDir
	File mFolder;

	@Test
	void scratch() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex", "Bea", "Cy");
			for (String l : java.nio.file.Files.readAllLines(new File("/tmp/w/lines.txt").toPath())) {
				System.err.println(">>> " + l);
				server.run(l);
			}
			for (String f : new String[]{"scenes/intro.json", "content_tasks/1.json", "content_tasks/2.json"}) if (server.dataFile(f).exists()) System.err.println(new String(java.nio.file.Files.readAllBytes(server.dataFile(f).toPath())));
		}
	}
}
