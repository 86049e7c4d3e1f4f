/*
 * Wraps an RSA KeyPairGenerator. The constructor fixes the key size, each createKeys call makes a
 * new pair and replaces the stored one, and the getters return null until createKeys has run.
 * Encryption builds it with 2048 bits, whose 256-byte ciphertext blocks match DecryptRsa's block
 * size.
 */
package com.dravitro.wallet.security;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

public class GenerateKeys {

    private KeyPairGenerator keyGen;
    private KeyPair pair;
    private PrivateKey privateKey;
    private PublicKey publicKey;

    /**
     * getInstance throws NoSuchAlgorithmException when no RSA provider exists, and initialize
     * rejects key sizes the provider does not support.
     */
    public GenerateKeys(int keyLength) throws NoSuchAlgorithmException, NoSuchProviderException {
        this.keyGen = KeyPairGenerator.getInstance("RSA");
        this.keyGen.initialize(keyLength);
    }

    /**
     * Runs on the calling thread. privateKey and publicKey are always taken from the same newly
     * generated pair.
     */
    public void createKeys() {
        this.pair = this.keyGen.generateKeyPair();
        this.privateKey = pair.getPrivate();
        this.publicKey = pair.getPublic();
    }


    public void makeKeys() {
        try {
            GenerateKeys gk = new GenerateKeys(1024);
            gk.createKeys();
            PublicKey pbkey = gk.getPublicKey();
            PrivateKey pvkey = gk.getPrivateKey();
            String data1 = Base64.encodeToString(pvkey.getEncoded(), Base64.NO_WRAP);
            String data2 = Base64.encodeToString(pbkey.getEncoded(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {

        } catch (NoSuchProviderException e) {

        }
    }

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }
}
