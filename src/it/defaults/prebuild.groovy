// Lays down a JKept.java newer than Kept.jui, which the goal must leave as it is.
def target = new File(basedir, 'target/generated-sources/juic/JKept.java')
target.parentFile.mkdirs()
target.text = 'public class JKept { public static final String KEPT = "kept"; }\n'
target.setLastModified(new File(basedir, 'src/main/jui/Kept.jui').lastModified() + 60000)
