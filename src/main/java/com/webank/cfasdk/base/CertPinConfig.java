package com.webank.cfasdk.base;

/**
 * Base64 DER X.509 certificates pinned for the hosts under ".cfa-service.example"
 * (CertificateHostnameVerifier). None are built in: such hosts are accepted only with certificates
 * that GetHttpsCertApi fetched and whose signature checked out.
 */
class CertPinConfig {
    static final String[] encodedCerts = {};
}
