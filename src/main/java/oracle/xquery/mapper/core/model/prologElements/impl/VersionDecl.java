/*
 * Holds an XQuery version declaration as a float version and an optional encoding, taken either
 * from a parsed AST node or from given values. Unlike the other prolog elements here it keeps no
 * AST node. toString rebuilds the declaration text from the two fields alone.
 */
package oracle.xquery.mapper.core.model.prologElements.impl;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.prologElements.IVersionDecl;

/**
 * VersionDecl
 *
 * The version declaration has fixed template:
 *
 * version:  xquery version StringLiteral (encoding StringLiteral)?
 *
 * encoding is optional.
 */
public class VersionDecl implements IVersionDecl {

    /**
     * Zero when the version text does not parse as a float; toString then prints 1.0, while
     * getVersion still returns 0.
     */
    private float mVersion;
    private String mEncoding;

    VersionDecl(XQueryAST node) {
        assert node.getType() == 371;

        XQueryAST versionNode = node.getFirstChild();
        String versionString = versionNode.getText();
        // Remove quotes
        if (versionString.startsWith("\"")) {
            versionString = versionString.substring(1);
        }
        if (versionString.endsWith("\"")) {
            versionString = versionString.substring(0, versionString.length() - 1);
        }
        try {
            mVersion = Float.parseFloat(versionString);
        } catch (NumberFormatException e) {
            mVersion = 0;
        }

        XQueryAST encodingNode = versionNode.getNextSibling();
        // mEncoding stays null when the declaration has no encoding child.
        if (encodingNode != null) {
            mEncoding = encodingNode.getText();
            // Remove quotes
            if (mEncoding.startsWith("\"")) {
                mEncoding = mEncoding.substring(1);
            }
            if (mEncoding.endsWith("\"")) {
                mEncoding = mEncoding.substring(0, mEncoding.length() - 1);
            }
        }
    }

    VersionDecl(float version, String encoding) {
        this.mVersion = version;
        this.mEncoding = encoding;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("xquery version \"");
        // A version of 0 prints as 1.0, because appending the float 1f writes 1.0.
        sb.append(mVersion == 0 ? 1f : mVersion).append("\"");
        // An empty encoding is treated like a null one and left out.
        if (mEncoding != null && mEncoding.length() > 0) {
            sb.append(" encoding \"");
            sb.append(mEncoding);
            sb.append("\"");
        }
        sb.append(";");
        return sb.toString();
    }

    /**
     * Answers the XQuery version.
     *
     * @return the version.
     */
    @Override
    public float getVersion() {
        return mVersion;
    }

    /**
     * Answers the XQuery encoding.
     *
     * @return the encoding
     */
    @Override
    public String getEncoding() {
        return mEncoding;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != VersionDecl.class) {
            return false;
        }
        VersionDecl other = (VersionDecl) obj;
        if (this.mVersion != other.mVersion) {
            return false;
        }
        if (!CommonUtils.nullEquals(this.mEncoding, other.mEncoding)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses the float's bit pattern, so equal versions give equal hashes.
        hash = 97 * hash + Float.floatToIntBits(this.mVersion);
        hash = 97 * hash + (this.mEncoding != null ? this.mEncoding.hashCode() :
                            0);
        return hash;
    }
}
