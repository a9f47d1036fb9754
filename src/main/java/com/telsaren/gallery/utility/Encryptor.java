package com.telsaren.gallery.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    private static boolean fileProcessor(int cipherMode,String key,File inputFile,File outputFile){
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(cipherMode, secretKey);

            FileInputStream inputStream = new FileInputStream(inputFile);
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);

            byte[] outputBytes = cipher.doFinal(inputBytes);

            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(outputBytes);

            inputStream.close();
            outputStream.close();

            return true;

        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            // A half-written output is no copy of the input.
            outputFile.delete();
        }
         return false;
    }

    /** False when the file could not be encrypted; then no output is left. */
    public static boolean encryptFile(String key,File inputFile,File outputFile){
        return fileProcessor(Cipher.ENCRYPT_MODE,key,inputFile,outputFile);
    }

    /** False when the file could not be decrypted (wrong key, corrupt input, a read or write error); then no output is left. */
    public static boolean decryptFile(String key,File inputFile,File outputFile){
        return fileProcessor(Cipher.DECRYPT_MODE,key,inputFile,outputFile);
    }

}
