// Run by gmavenplus-plugin (goal execute) in the generate-sources phase, after Maven resolved the dependencies.
// 1. Unpacks every resolved AAR into target/aar/<group>/<artifact>-<version>/ and swaps the artifact's file for its
//    classes.jar (and marks it "added to classpath"), so kotlinc, javac and surefire all see AAR classes.
// 2. Compiles src/main/res + every AAR's res/ + src/main/AndroidManifest.xml with Debian's aapt into
//    target/resources.ap_ and generates R.java for every library package (--extra-packages); the app's own R.java stays.
// 3. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def genR = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def prop = { String k, String d -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) ?: d }  // -Dk=v wins
def aapt = prop('aapt.executable', 'aapt')
def frameworkRes = prop('aapt.framework', '/usr/share/android-framework-res/framework-res.apk')
if (!new File(frameworkRes).isFile() || !System.getenv('PATH').split(':').any { new File(it, aapt).canExecute() } && !new File(aapt).canExecute())
    throw new org.apache.maven.plugin.MojoExecutionException("needs Debian's aapt and ${frameworkRes}: apt-get install -y aapt android-framework-res")
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appPkg = (manifest.text =~ /package\s*=\s*"([^"]+)"/)[0][1]

// Framework attributes newer than Debian's framework-res (API 29) that AARs use. aapt1 cannot resolve them, so they
// are removed from the unpacked copies of the library resources (see patchRes). Extend when aapt reports another one.
def newerAttrs = (session.userProperties.getProperty('aapt.strip.attrs') ?: project.properties.getProperty('aapt.strip.attrs', 'lStar')).split(',')*.trim().findAll { it }

def patchRes = { File res, File strippedLog ->
    if (!res.isDirectory()) return
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8'); def o = t
        newerAttrs.each { n ->
            // in declare-styleable: remember <styleable>:<attr> so R.<styleable>_android_<attr> can be re-added
            t = t.replaceAll(/(?s)<declare-styleable\s+name="([^"]+)"\s*>.*?<\/declare-styleable>/) { all, sname ->
                if (all =~ /<attr\s+name="android:${n}"\s*\/>/) strippedLog << "${sname}:${n}\n"
                all.replaceAll(/<attr\s+name="android:${n}"\s*\/>\s*/, '')
            }
            t = t.replaceAll(/<item\s+name="android:${n}"[^>]*>[^<]*<\/item>\s*/, '')       // in styles / themes
            t = t.replaceAll(/\s+android:${n}="[^"]*"/, '')                                 // as an XML attribute
        }
        // aapt2-only shorthand that aapt1 rejects ("Found tag id where item is expected")
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
        if (t != o) { f.setText(t, 'UTF-8'); log.debug("patched ${f}") }
    }
}

def jarHandler = new DefaultArtifactHandler('aar')
jarHandler.extension = 'jar'
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

def libs = []   // [package, resDir]
def stripped = new LinkedHashSet()   // "Styleable:attr" whose android:attr was removed
def t0 = System.currentTimeMillis()
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().each { e ->
                def out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(dir.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
                if (e.isDirectory()) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << z.getInputStream(e) }
            }
        }
        patchRes(new File(dir, 'res'), new File(dir, '.stripped-styleable-attrs'))
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) new JarOutputStream(new FileOutputStream(classes)).close()
    def extraJars = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()
    if (extraJars) {   // e.g. emoji2's libs/repackaged.jar: merge into one jar, since one artifact has one file
        def merged = new File(dir, 'classes-with-libs.jar')
        if (!merged.exists()) {
            def names = new HashSet()
            new JarOutputStream(new FileOutputStream(merged)).withCloseable { jos ->
                ([classes] + extraJars).each { j ->
                    new ZipFile(j).withCloseable { z ->
                        z.entries().each { e ->
                            if (e.isDirectory() || !names.add(e.name) || e.name ==~ /META-INF\/.*\.(SF|RSA|DSA|EC)/) return
                            jos.putNextEntry(new java.util.zip.ZipEntry(e.name)); jos << z.getInputStream(e); jos.closeEntry()
                        }
                    }
                }
            }
        }
        classes = merged
    }
    a.file = classes
    a.artifactHandler = jarHandler
    def m = new File(dir, 'AndroidManifest.xml')
    def pkg = m.exists() ? (m.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    boolean hasRes = res.isDirectory() && res.list().length > 0
    if (pkg && (hasRes || (rTxt.exists() && rTxt.length() > 0))) libs << [pkg, hasRes ? res : null]
    def sl = new File(dir, '.stripped-styleable-attrs')
    if (sl.exists()) stripped.addAll(sl.readLines().findAll { it })
}
log.info("AARs unpacked / put on the class path in ${System.currentTimeMillis() - t0} ms (${libs.size()} with resources)")

// ---- aapt ----
t0 = System.currentTimeMillis()
genR.deleteDir(); genR.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
           '-M', manifest.path, '-I', frameworkRes, '-J', genR.path, '-F', apk.path]
def appRes = new File(base, 'src/main/res')
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
libs.each { if (it[1]) cmd += ['-S', it[1].path] }
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
def extra = (libs.collect { it[0] } as LinkedHashSet) - [appPkg]
if (extra) cmd += ['--extra-packages', extra.join(':')]
new File(target, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = cmd.execute()
def sout = new StringBuilder(), serr = new StringBuilder()
proc.waitForProcessOutput(sout, serr)
new File(target, 'aapt-output.txt').text = sout.toString() + serr.toString()
if (proc.exitValue() != 0) {
    throw new org.apache.maven.plugin.MojoExecutionException("aapt failed (exit ${proc.exitValue()}), see target/aapt-command.txt:\n" + serr.toString().readLines().take(40).join('\n'))
}
// Library bytecode still reads R.styleable.<S>_android_<attr> (e.g. ColorStateListItem_android_lStar). Re-add each
// such field as an alias of <S>_<attr> (the library's own compat attr), which is what the code reads below API 31.
if (stripped) {
    genR.eachFileRecurse { f ->
        if (f.name != 'R.java') return
        def src = f.getText('UTF-8')
        def add = stripped.collect { it.split(':') as List }.findAll { sn ->
            src.contains("int ${sn[0]}_${sn[1]} =") && !src.contains("int ${sn[0]}_android_${sn[1]} ")
        }.collect { sn ->
            "        public static final int ${sn[0]}_android_${sn[1]} = R.styleable.${sn[0]}_${sn[1]};  // android:${sn[1]} stripped for aapt1\n"
        }
        if (add) f.setText(src.replaceFirst(/(public static final class styleable \{\s*\n)/, '$1' + add.join('').replace('$', '\\$')), 'UTF-8')
    }
}
// The app keeps its own R.java (src/main/java/<package>/R.java, ids pinned by res/values/public.xml): drop aapt's copy.
def appRPath = appPkg.replace('.', '/') + '/R.java'
if (new File(base, 'src/main/java/' + appRPath).isFile()) new File(genR, appRPath).delete()
project.addCompileSourceRoot(genR.path)
log.info("aapt: ${apk.name} + R.java for ${extra.size() + 1} packages in ${System.currentTimeMillis() - t0} ms")

// ---- Robolectric build-system API file ----
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p.setProperty('android_merged_manifest', manifest.absolutePath)
p.setProperty('android_resource_apk', apk.absolutePath)
p.setProperty('android_custom_package', appPkg)
cfg.withWriter('UTF-8') { p.store(it, 'generated by tools/android-res.groovy') }
