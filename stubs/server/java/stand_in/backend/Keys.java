// Stand-in for the app's backend: makes its self-signed TLS key with the JDK's keytool
// when the keystore named by the settings does not exist yet.
package stand_in.backend;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class Keys {
    /** The host names the app calls, the pay providers' order hosts among them; the certificate covers all of them. */
    static final String[] HOSTS = {"api.camera-backend.example", "hwapi.camera-backend.example",
            "api.camservice.example", "hwapi.camservice.example", "pay.camservice.example",
            "stats.camera-app.example", "sns.whalecloud.com", "qpay.qq.com", "api.mch.weixin.qq.com", "localhost"};

    private Keys() {
    }

    /**
     * Does nothing when the keystore exists. Otherwise it runs the same keytool commands as
     * stubs/server/README.md: a key pair into the keystore, and (when a trust store is named) its
     * certificate into the trust store.
     */
    static synchronized void ensure(String keystore, String truststore, String password) throws IOException {
        if (keystore == null || new File(keystore).isFile()) {
            return;
        }
        File ks = new File(keystore).getAbsoluteFile();
        ks.getParentFile().mkdirs();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : HOSTS) {
            san.append(",dns:").append(h);
        }
        keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", password, "-keypass", password);
        if (truststore != null) {
            File cert = new File(ks.getParentFile(), "backend.crt");
            new File(truststore).getAbsoluteFile().getParentFile().mkdirs();
            keytool("-exportcert", "-rfc", "-alias", "backend", "-keystore", ks.getPath(), "-storepass", password,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", truststore, "-storepass", password);
        }
    }

    private static void keytool(String... args) throws IOException {
        File tool = new File(System.getProperty("java.home"), "bin/keytool");
        List<String> cmd = new java.util.ArrayList<>();
        cmd.add(tool.isFile() ? tool.getPath() : "keytool");
        cmd.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed with exit code " + p.exitValue());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
