// Build step run by gmavenplus at `initialize`: Maven knows nothing of Android, so this unpacks
// each resolved AAR and puts its classes on the class path, compiles the app's and the libraries'
// resources with Debian's aapt2 into one resource table (target/resources.ap_) with their R
// classes, and tells Robolectric where the manifest and the resources are.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def target = new File(project.build.directory)
def base = project.basedir
def genDir = new File(target, 'generated-sources/r')
def flatDir = new File(target, 'res-flat')
[genDir, flatDir].each { it.mkdirs() }

def run = { List cmd ->
    def p = cmd.collect { it.toString() }.execute()
    def out = new StringBuilder(), err = new StringBuilder()
    p.waitForProcessOutput(out, err)
    if (p.exitValue() != 0) throw new RuntimeException("${cmd[0..1].join(' ')} failed:\n$out$err")
}

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

// One jar from classes.jar and libs/*.jar (emoji2 ships its repackaged classes there).
def mergeJars = { List<File> jars, File out ->
    def seen = [] as Set
    new ZipOutputStream(out.newOutputStream()).withCloseable { zos ->
        jars.findAll { it.exists() }.each { jar ->
            new ZipFile(jar).withCloseable { z ->
                z.entries().each { ZipEntry e ->
                    if (e.directory || !seen.add(e.name)) return
                    zos.putNextEntry(new ZipEntry(e.name))
                    zos << z.getInputStream(e)
                    zos.closeEntry()
                }
            }
        }
    }
}

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
def libRes = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { art ->
    def dir = new File(target, "aar/${art.groupId}-${art.artifactId}-${art.version}")
    def jar = new File(dir, 'classes-all.jar')
    if (!jar.exists()) {
        unzip(art.file, dir)
        def libs = new File(dir, 'libs').listFiles()?.toList() ?: []
        mergeJars([new File(dir, 'classes.jar')] + libs, jar)
        // Debian's aapt2 (Android 10) does not know android:lStar.
        new File(dir, 'res').with { res ->
            if (res.exists()) res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml')) f.text = f.text.replaceAll(/\s*android:lStar="[^"]*"|<attr name="android:lStar"\/>/, '')
            }
        }
    }
    art.file = jar
    art.artifactHandler = handler
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        def flat = new File(flatDir, "${art.artifactId}-${art.version}.zip")
        if (!new File(dir, 'res').exists()) return
        if (!flat.exists()) run(['aapt2', 'compile', '--dir', new File(dir, 'res'), '-o', flat])
        libRes << flat
    }
}

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appFlat = new File(flatDir, 'app.zip')
appFlat.delete()
run(['aapt2', 'compile', '--dir', new File(base, 'src/main/res'), '-o', appFlat])
// Android 10's framework has no "microphone" service type: aapt2 links a copy without it.
def linkManifest = new File(target, 'AndroidManifest-link.xml')
linkManifest.text = manifest.text.replaceAll(/\s*android:foregroundServiceType="[^"]*"/, '')
def apk = new File(target, 'resources.ap_')
def link = ['aapt2', 'link', '-I', project.properties['android.framework.res'], '--manifest', linkManifest,
            '--auto-add-overlay', '--java', genDir, '--extra-packages', packages.join(':'), '-o', apk]
(libRes + [appFlat]).each { link += ['-R', it] }
run(link)
project.addCompileSourceRoot(genDir.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=com.example.dingdang
"""
