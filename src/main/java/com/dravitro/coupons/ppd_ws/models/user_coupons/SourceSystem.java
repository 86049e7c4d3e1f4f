/*
 * Converts the two source systems to and from strings that match the constant names exactly, "COP"
 * and "QUO".
 */
package com.dravitro.coupons.ppd_ws.models.user_coupons;

import java.io.IOException;

public enum SourceSystem {
    COP,
    QUO;

    public String toValue() {
        switch (this) {
            case COP: return "COP";
            case QUO: return "QUO";
        }
        // Reached only if a constant is added without a matching case.
        return null;
    }

    /**
     * Case-sensitive: any other text throws IOException, and null throws NullPointerException from
     * equals.
     */
    public static SourceSystem forValue(String value) throws IOException {
        if (value.equals("COP")) return COP;
        if (value.equals("QUO")) return QUO;
        throw new IOException("Cannot deserialize SourceSystem");
    }
}
