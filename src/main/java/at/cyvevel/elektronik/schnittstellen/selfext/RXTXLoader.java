/*
 * Extracts the RXTX serial-port native library that matches the running OS and CPU width from
 * classpath resources into a temporary file and loads it with System.load. All the work happens
 * once, in the static initializer, when the class is initialized; gnu.io.RXTXVersion triggers that
 * through Class.forName. The outcome is recorded in libLoadStatus, and an extraction or load
 * exception is turned into an UnsatisfiedLinkError.
 */
package at.cyvevel.elektronik.schnittstellen.selfext;

import at.cyvevel.elektronik.schnittstellen.SerielleSchnittstelle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class RXTXLoader {

    /**
     * Values for libLoadStatus: not yet attempted, library loaded, or no library loaded.
     */
    private static final int UNLOADED = 0;
    private static final int LOADED = 1;
    private static final int FAILED = 2;

    private static int libLoadStatus = UNLOADED;

    //load the library
    static {
        if (libLoadStatus == UNLOADED) {

            System.out.println("Serielle Schnittstelle v" + SerielleSchnittstelle.getVersion());

            // Lower-casing lets "Windows ..." match "win"; an os.name without "win" or "linux"
            // gets the error branch.
            String osname = System.getProperty("os.name").toLowerCase();
            String osarch = System.getProperty("os.arch");

            File tempfile = null;
            try {

                if (osname.indexOf("win") != -1) {

                    // Any os.arch containing "64", such as "amd64", picks the 64-bit library;
                    // anything else, such as "x86", picks the 32-bit one.
                    if (osarch.indexOf("64") != -1) {

                        System.out.print("Loading RXTX for Windows 64bit...");

                        // System.load needs a real file path, not a jar resource, so the DLL bytes
                        // are copied out to a uniquely named temp file first.
                        tempfile = File.createTempFile("rxtx", ".dll");
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        InputStream is = RXTXLoader.class.getResourceAsStream("rxtxSerialWin64.dll");

                        // read returns how many bytes it filled, up to 1024, or -1 at the end, and
                        // only that many are written; a 2500-byte resource is copied as 1024, 1024
                        // and 452.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int readbyte = is.read(buffer);
                            if (readbyte == -1) break;
                            fos.write(buffer, 0, readbyte);
                        }

                        is.close();
                        fos.close();
                    } else {

                        System.out.print("Loading RXTX for Windows 32bit...");

                        tempfile = File.createTempFile("rxtx", ".dll");
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        InputStream is = RXTXLoader.class.getResourceAsStream("rxtxSerialWin32.dll");

                        byte[] buffer = new byte[1024];
                        while (true) {
                            int readbyte = is.read(buffer);
                            if (readbyte == -1) break;
                            fos.write(buffer, 0, readbyte);
                        }

                        is.close();
                        fos.close();
                    }

                } else if (osname.indexOf("linux") != -1) {

                    if (osarch.indexOf("64") != -1) {

                        System.out.print("Loading RXTX for Linux 64bit...");

                        tempfile = File.createTempFile("rxtx", ".so");
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        InputStream is = RXTXLoader.class.getResourceAsStream("librxtxSerialLinux64.so");

                        byte[] buffer = new byte[1024];
                        while (true) {
                            int readbyte = is.read(buffer);
                            if (readbyte == -1) break;
                            fos.write(buffer, 0, readbyte);
                        }

                        is.close();
                        fos.close();
                    } else {

                        System.out.print("Loading RXTX for Linux 32bit...");

                        tempfile = File.createTempFile("rxtx", ".so");
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        InputStream is = RXTXLoader.class.getResourceAsStream("librxtxSerialLinux32.so");

                        byte[] buffer = new byte[1024];
                        while (true) {
                            int readbyte = is.read(buffer);
                            if (readbyte == -1) break;
                            fos.write(buffer, 0, readbyte);
                        }

                        is.close();
                        fos.close();
                    }

                } else {
                    // No exception is thrown here, so tempfile stays null and the status becomes
                    // FAILED below.
                    System.out.println("Error!");
                    System.err.println("Sorry, there is no RXTX native library for your OS included.");
                }

                if (tempfile != null) {
                    // Asks the JVM to delete the temp file when it exits normally; the file is
                    // still needed now for the load.
                    tempfile.deleteOnExit();
                    // Takes an absolute path; if this call throws, OK is not printed and the
                    // status is not set to LOADED.
                    System.load(tempfile.getAbsolutePath());
                    System.out.println("OK!");
                    libLoadStatus = LOADED;
                } else {
                    libLoadStatus = FAILED;
                }

            } catch (Exception ex) {
                // A missing resource makes getResourceAsStream return null, so the following read
                // throws and ends up here as well.
                libLoadStatus = FAILED;
                ex.printStackTrace();

                // Because this is an Error rather than an Exception, it leaves the static
                // initializer without being wrapped in ExceptionInInitializerError.
                throw new java.lang.UnsatisfiedLinkError("Error while extracting and loading RXTX library!");
            }
        }
    }
}
