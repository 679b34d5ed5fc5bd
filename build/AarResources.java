/*
 * Turns the AARs in the build directory into class files and aapt input, then runs aapt once. main
 * hands each main AAR to unpack, which copies its classes, writes its res/ under target/aar-res
 * and returns its manifest text for PACKAGE; test AARs give classes only. The res directories,
 * packages, assets and output paths are appended to one aapt command, which must exit with 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by maven-antrun-plugin in generate-sources): Maven puts no AAR on a class path.
 * The classes of each AAR in target/aar/main go to target/classes, those in target/aar/test to
 * target/test-classes; the res/ of the main AARs go beside the app's res into aapt, which makes R
 * (target/generated-sources/aapt) and target/resources.ap_ for Robolectric.
 * Arguments: project dir, build dir, the framework-res.apk that aapt compiles against.
 */
public class AarResources
{
	/**
	 * Matches the first package="..." in the manifest text, so package="a.b" gives a.b as group 1.
	 */
	private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

	public static void main(String[] args) throws Exception
	{
		Path base = Path.of(args[0]);
		Path target = Path.of(args[1]);
		// Mutable, since flags are appended below; the app's res is the first -S, and aapt takes
		// the leftmost -S first, so app resources win over same-named library ones.
		List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", base.resolve("src/main/AndroidManifest.xml").toString(),
				"-S", base.resolve("src/main/res").toString()));
		List<String> packages = new ArrayList<>();
		for (File aar : list(target.resolve("aar/main")))
		{
			// For example, target/aar/main/x.aar unpacks to target/aar-res/x.
			Path res = target.resolve("aar-res").resolve(aar.getName().replace(".aar", ""));
			String manifest = unpack(aar, target.resolve("classes"), res);
			if (Files.isDirectory(res.resolve("res")))
			{
				command.add("-S");
				command.add(res.resolve("res").toString());
			}
			Matcher matcher = PACKAGE.matcher(manifest);
			// An AAR without a manifest yields "" and adds no package; a package already seen is
			// not added twice.
			if (matcher.find() && !packages.contains(matcher.group(1)))
				packages.add(matcher.group(1));
		}
		for (File aar : list(target.resolve("aar/test")))
			unpack(aar, target.resolve("test-classes"), null);

		Path generated = target.resolve("generated-sources/aapt");
		Files.createDirectories(generated);
		if (!packages.isEmpty())
		{
			command.add("--extra-packages");
			// For example, packages a.b and c.d give "a.b:c.d".
			command.add(String.join(":", packages));
		}
		if (Files.isDirectory(base.resolve("src/main/assets")))
		{
			command.add("-A");
			command.add(base.resolve("src/main/assets").toString());
		}
		command.addAll(List.of("-I", args[2], "-J", generated.toString(),
				"-F", target.resolve("resources.ap_").toString()));
		Process aapt = new ProcessBuilder(command).inheritIO().start();
		// waitFor blocks until aapt ends; a non-zero exit throws with the whole command line,
		// failing the step.
		if (aapt.waitFor() != 0)
			throw new IllegalStateException("aapt failed: " + String.join(" ", command));
	}

	private static File[] list(Path dir)
	{
		File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".aar"));
		// listFiles gives null for a missing directory, so a missing aar/test simply means no
		// AARs.
		return files == null ? new File[0] : files;
	}

	/** Copies the classes of the AAR's classes.jar and libs/*.jar to classes, its res/ to res; returns its manifest. */
	private static String unpack(File aar, Path classes, Path res) throws IOException
	{
		String manifest = "";
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath())))
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
			{
				String name = entry.getName();
				if (entry.isDirectory())
					continue;
				if (name.equals("AndroidManifest.xml"))
					manifest = new String(zip.readAllBytes(), "UTF-8");
				else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar")))
					unpackClasses(new ByteArrayInputStream(zip.readAllBytes()), classes);
				else if (res != null && name.startsWith("res/"))
					write(res.resolve(name), zip);
			}
		}
		return manifest;
	}

	private static void unpackClasses(InputStream jar, Path classes) throws IOException
	{
		try (ZipInputStream zip = new ZipInputStream(jar))
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
			{
				if (!entry.isDirectory() && entry.getName().endsWith(".class"))
					write(classes.resolve(entry.getName()), zip);
			}
		}
	}

	private static void write(Path file, InputStream in) throws IOException
	{
		Files.createDirectories(file.getParent());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// On a ZipInputStream, transferTo stops at the end of the current entry; a class file
		// already written from an earlier jar is overwritten.
		in.transferTo(out);
		Files.write(file, out.toByteArray());
	}
}
