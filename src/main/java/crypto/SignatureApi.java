/*
 * Declares SignatureApi as an interface that adds nothing to SignatureBase.
 */
package crypto;

public interface SignatureApi extends SignatureBase {


}
