// Run by gmavenplus-plugin in generate-test-resources: a self-signed server certificate for the catalog hosts
// (target/test-tls/server.p12) and a trust store holding only that certificate (target/test-tls/truststore.p12),
// which surefire's argLine hands to the test JVM with -Djavax.net.ssl.trustStore.
def dir = new File(project.build.directory, 'test-tls')
def server = new File(dir, 'server.p12'), trust = new File(dir, 'truststore.p12'), crt = new File(dir, 'server.crt')
if (server.exists() && trust.exists()) return
dir.mkdirs(); server.delete(); trust.delete(); crt.delete()
def keytool = new File(System.getProperty('java.home'), 'bin/keytool').path
def run = { List c ->
    def p = c.execute(); def o = new StringBuilder(), e = new StringBuilder(); p.waitForProcessOutput(o, e)
    if (p.exitValue() != 0) throw new org.apache.maven.plugin.MojoExecutionException("keytool failed: ${c}\n${o}${e}")
}
run([keytool, '-genkeypair', '-alias', 'streamhub', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
     '-dname', 'CN=streamhub.example', '-ext', 'SAN=' + ['streamhub.example', 'channels.example', 'media.example', 'content-host.example', 'cdn.example', 'assets.example', 'localhost'].collect { 'dns:' + it }.join(',') + ',ip:127.0.0.1',
     '-storetype', 'PKCS12', '-keystore', server.path, '-storepass', 'changeit', '-keypass', 'changeit'])
run([keytool, '-exportcert', '-rfc', '-alias', 'streamhub', '-keystore', server.path, '-storepass', 'changeit', '-file', crt.path])
run([keytool, '-importcert', '-noprompt', '-alias', 'streamhub', '-file', crt.path,
     '-storetype', 'PKCS12', '-keystore', trust.path, '-storepass', 'changeit'])
log.info("test TLS material in ${dir}")
