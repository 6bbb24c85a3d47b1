package hk.com.pelrivio.fastcare_user;

/** An info page, shown as Pricing_FastFix shows its own. */
public class Pricing_Pent extends Pricing_FastFix {

    @Override
    protected String page() {
        return "Pricing_Pent";
    }
}
