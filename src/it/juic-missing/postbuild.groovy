def log = new File(basedir, 'build.log').text
assert log.contains('I/O error processing jui file [' + new File(basedir, 'src/main/jui/Main.jui').path + ']')
assert log.contains('Cannot run program "/nonexistent/bin/juic"')
