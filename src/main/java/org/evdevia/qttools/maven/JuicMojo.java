package org.evdevia.qttools.maven;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

/**
 * Maven Mojo converting QtJambi .jui files to java sources
 * 
 * @goal juic
 */
public class JuicMojo extends AbstractMojo {
	/**
	 * Maven Project for access to source roots / ...
	 * 
	 * @parameter expression="${project}"
	 * @required
	 */
	private MavenProject project;

	/**
	 * Base directory for access to .jui files
	 * 
	 * @parameter default-value="${basedir}/src/main/jui"
	 * @required
	 */
	private File uiDirectory;

	/**
	 * Target directory for generated java sources
	 * 
	 * @parameter default-value="${project.build.directory}/generated-sources/juic"
	 * @required
	 */
	private File outputDirectory;

	/**
	 * Path to juic executable. This should point to the .sh script when working
	 * On Linux and to the .bat script when working on Windows.
	 * 
	 * If not set, the system will try to appropriately fill the juicPath based
	 * on the QTDIR environment variable.
	 * 
	 * @parameter
	 */
	private String juicPath;

	/**
	 * Prefix for generated java files to prevent class name conflicts
	 * 
	 * @parameter default-value="J"
	 * @required
	 */
	private String prefix;

	public File getOutputDirectory() {
		return outputDirectory;
	}

	public MavenProject getProject() {
		return project;
	}

	public File getUiDirectory() {
		return uiDirectory;
	}

	public String getJuicPath() {
		return juicPath;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Try to create to_file using juic
	 * 
	 * @param from_file
	 * @throws MojoExecutionException
	 */
	private void jui2JavaFile(File from_file, File to_file, String javaPkg, String juic) throws MojoExecutionException {
		getLog().debug("jui2JavaFile(File " + from_file.getPath() + ", File " + to_file.getPath() + "): called");

		// Regenerates only when the target is missing or not strictly newer than the .jui file, so
		// equal timestamps still trigger a rerun.
		if (to_file.exists() && (to_file.lastModified() > from_file.lastModified())) {
			if (getLog().isDebugEnabled())
				getLog().debug("jui2JavaFile(File " + from_file.getPath() + ", File " + to_file.getPath()
						+ "): target file is newer, skipping source file");
			return;
		}

		getLog().info("Converting [" + from_file.getPath() + "] to [" + to_file.getPath() + "].");

		try {
			List<String> args = new ArrayList<String>(10);

			args.add(juic);
			args.add("-d");
			// juic always gets the root output directory, never the per-package subdirectory,
			// together with the package given by -p.
			args.add(getOutputDirectory().getPath());
			args.add("-pf" + getPrefix());

			if (javaPkg != null) {
				args.add("-p");
				args.add(javaPkg);
			}

			args.add(from_file.getPath());

			if (getLog().isDebugEnabled()) {
				StringBuffer sb = new StringBuffer();
				sb.append("Running command [");
				for (int i = 0; i < args.size(); i++) {
					if (i > 0)
						sb.append(' ');
					sb.append(args.get(i));
				}
				sb.append("].");
				getLog().debug(sb);
			}

			ProcessBuilder pb = new ProcessBuilder(args);
			// juic's output goes to the build's own, so a full pipe can't stall it.
			pb.inheritIO();
			Process process = pb.start();
			// Blocks until juic exits; any nonzero status aborts the whole build with the full
			// command line in the message.
			int status = process.waitFor();
			if (status != 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("Command [");
				for (int i = 0; i < args.size(); i++) {
					if (i > 0)
						sb.append(' ');
					sb.append(args.get(i));
				}
				sb.append("] failed with status [");
				sb.append(status);
				sb.append("].");
				throw new MojoExecutionException(sb.toString());
			}

		} catch (IOException e) {
			throw new MojoExecutionException("I/O error processing jui file [" + from_file + "]", e);
		} catch (InterruptedException e) {
			throw new MojoExecutionException("Wait for juic process has been interrupted [" + from_file + "]", e);
		}
	}

	private void jui2JavaFiles(File from_dir, File to_dir, String javaPkg, String juic)
			throws MojoExecutionException {
		getLog().debug("jui2JavaFiles(File " + from_dir.getPath() + ", File " + to_dir.getPath() + "): called");

		if (!to_dir.exists())
			to_dir.mkdirs();

		// Entries whose names start with a dot are skipped, both files and directories.
		File[] direntries = from_dir.listFiles();
		// A missing directory holds no forms; one that can't be read fails the build.
		if (direntries == null) {
			if (from_dir.exists())
				throw new MojoExecutionException("I/O error reading jui directory [" + from_dir + "]");
			return;
		}
		for (File direntry : direntries) {
			if (direntry.getName().startsWith("."))
				continue;

			if (direntry.isDirectory()) {
				// Each subdirectory becomes one package segment, so ui/a/b/X.jui yields package
				// "a.b" and output directory a/b.
				File to_subdir = new File(to_dir.getPath() + File.separator + direntry.getName());
				String newJavaPkg;
				if (javaPkg != null)
					newJavaPkg = javaPkg + "." + direntry.getName();
				else
					newJavaPkg = direntry.getName();

				jui2JavaFiles(direntry, to_subdir, newJavaPkg, juic);
			} else {
				String lname = direntry.getName().toLowerCase();
				if (!lname.endsWith(".jui"))
					continue;

				int l = direntry.getName().length();

				// Strips the four characters of ".jui" whatever their case and adds the prefix, so
				// with prefix "J" the file "Main.jui" is expected as "JMain.java"; this path
				// serves only the freshness check.
				File to_file = new File(to_dir, getPrefix() + direntry.getName().substring(0, l - 4) + ".java");
				jui2JavaFile(direntry, to_file, javaPkg, juic);
			}
		}
	}

	@Override
	public void execute() throws MojoExecutionException {

		if (!getOutputDirectory().exists())
			getOutputDirectory().mkdirs();

		String juic = getJuicPath();
		// Resolution order is the configured juicPath, then $QTDIR/bin/juic, then plain "juic"
		// looked up by the process launcher.
		if (juic == null) {
			String qtdir = System.getenv("QTDIR");
			if (qtdir == null) {
				juic = "juic";
				if (getLog().isDebugEnabled())
					getLog().debug(
							"juicPath and $QTDIR not set, using [" + juic + "] as path to the qt interface generator.");

			} else {
				juic = new File(new File(new File(qtdir), "bin"), "juic").getPath();
				if (getLog().isDebugEnabled())
					getLog().debug(
							"juicPath not set, but $QTDIR specified, using [" + juic
									+ "] as path to the qt interface generator.");
			}
		} else {
			if (getLog().isDebugEnabled())
				getLog().debug("juicPath specified in the configuration, using [" + juic
						+ "] as path to the qt interface generator.");
		}

		jui2JavaFiles(getUiDirectory(), getOutputDirectory(), null, juic);

		// Registers the generated sources so the compile phase picks them up, even when nothing
		// was regenerated.
		project.addCompileSourceRoot(getOutputDirectory().getPath());
	}
}
