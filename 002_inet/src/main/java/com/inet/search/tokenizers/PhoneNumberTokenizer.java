package com.inet.search.tokenizers;

import com.inet.lib.util.StringFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A tokenizer for phone numbers. All letters are ignored. Phone lists are supported.
 */
public class PhoneNumberTokenizer implements SearchTokenizer {

    @Override
    public Set<String> tokens(@Nullable Object value, int type) {
        if (value == null) {
            return Collections.emptySet();
        }
        Set<String> result = new HashSet<>();

        String phoneList = value.toString();
        List<String> phones = splitNonEmpty(phoneList, ";|,");
        for (String phone : phones) {
            String justNumbers = digitsOnly(phone);
            if (StringFunctions.isEmpty(justNumbers)) {
                continue;
            }

            // if we want all entries allowed:
            if ((type & 1) > 0) {
                result.add(justNumbers);
            }

            // if we want parts of it should be find
            if ((type & 2) > 0) {

                String fixedNumber = normalizeNumber(phone);
                int len = justNumbers.length();
                if (fixedNumber.startsWith("+")) {
                    result.add("+" + justNumbers);
                    result.add("00" + justNumbers);
                    if (fixedNumber.startsWith("+49")) {
                        result.add("0" + justNumbers.substring(2, len));
                    }
                } else {
                    if (justNumbers.startsWith("00")) {
                        result.add("+" + justNumbers.substring(2, len));
                        result.add(justNumbers.substring(2, len));
                        if (justNumbers.startsWith("0049")) {
                            result.add("0" + justNumbers.substring(4, len));
                        }
                    }
                }

                // add the original
                result.add(phone);

                // if a number is a telephone list, the complete list number should be added and than single blocks
                result.addAll(filterNewVariants(result, phone));
            }

        }
        return result;
    }

    /**
     * search for all possible numbers in the complete phone number, but not numbers that are begin of other numbers
     *
     * @param result the existing numbers
     * @param phone the phone number as single phone or list
     * @return the matching variants or an empty list
     */
    private List<String> filterNewVariants(Set<String> result, String phone) {
        List<String> addings = new ArrayList<String>();
        List<String> fixedPhoneList = splitDigitGroups(phone);
        for (String val : fixedPhoneList) {
            if (result.contains(val) || addings.contains(val)) {
                continue;
            }
            boolean adding = true;
            for (String existing : result) {
                if (existing.startsWith(val)) {
                    adding = false;
                }
            }
            if (adding) {
                addings.add(val);
            }
        }
        return addings;
    }

    /**
     * Separate all number blocks and spaces or other separator
     *
     * @param phone the phone as text with delimiters or white solid spaces
     * @return a list of number blocks
     */
    private List<String> splitDigitGroups(String phone) {
        String phoneWithSolitarySpaces = phone.replaceAll("[^0-9]+", " ");
        return splitNonEmpty(phoneWithSolitarySpaces, " ");
    }

    /**
     * Splits the phone string at delimiter position and removes the empty parts
     *
     * @param phone the phone number
     * @param delimiter the delimiter
     * @return a list of non-empty number blocks
     */
    private List<String> splitNonEmpty(String phone, String delimiter) {
        ArrayList<String> phoneFixed = new ArrayList<String>(Arrays.asList(phone.split(delimiter)));
        for (int i = phoneFixed.size() - 1; i >= 0; i--) {
            if (phoneFixed.get(i).isEmpty()) {
                phoneFixed.remove(i);
            }
        }
        return phoneFixed;
    }

    /**
     * Replace all letters or any other no-number character and return numbers only
     *
     * @param value phone number
     * @return number only
     */
    private String digitsOnly(String value) {
        return value.replaceAll("[^0-9]+", "");
    }

    /**
     * Remove all non digits and + and fix the number
     *
     * @param value phone number
     * @return fixed phone number
     */
    private String normalizeNumber(String value) {
        String result = digitsOnly(value);
        String point = digitsAndPlus(value);
        if (point.startsWith("+")) {
            result = "+" + result;
        }
        return result;
    }

    /**
     * Remove all non digits and +
     *
     * @param value phone number
     * @return a phone number that consits of + and digits
     */
    private String digitsAndPlus(String value) {
        return value.replaceAll("[^0-9+]", "");
    }

}
