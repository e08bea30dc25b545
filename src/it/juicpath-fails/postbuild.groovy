def log = new File(basedir, 'build.log').text
def form = new File(basedir, 'src/main/jui/Broken.jui').path
assert log.contains('/stubs/bin/juic -d ')
assert log.contains(form + '] failed with status [1].')
