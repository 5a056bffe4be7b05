/*
 * Top-level model of a studio definition, the type that Studio2Mapper reads and prints: a
 * contract, endpoints keyed by name with an order list, a license, terms of service, a version and
 * a studio string. The contract, the endpoints and the order list start non-null, with the
 * collections empty, while license and the strings stay null until set. Each of the four
 * set-prefixed setters has a bare twin that assigns the same field and returns this, so either
 * form can be chained.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Studio2Definition {
  public S2Contract contract = new S2Contract();
  public Map<String, S2Endpoint> endpoints = new LinkedHashMap<>();
  public List<String> endpointsOrder = new ArrayList<>();
  public S2License license;
  public String termsOfService;
  public String version;
  public String studio;

  public Studio2Definition setContract(S2Contract contract) {
    this.contract = contract;
    return this;
  }

  public Studio2Definition setLicense(S2License license) {
    this.license = license;
    return this;
  }

  public Studio2Definition setTermsOfService(String termsOfService) {
    this.termsOfService = termsOfService;
    return this;
  }

  public Studio2Definition setVersion(String version) {
    this.version = version;
    return this;
  }

  public Studio2Definition contract(S2Contract contract) {
    this.contract = contract;
    return this;
  }

  public Studio2Definition license(S2License license) {
    this.license = license;
    return this;
  }

  public Studio2Definition termsOfService(String termsOfService) {
    this.termsOfService = termsOfService;
    return this;
  }

  public Studio2Definition version(String version) {
    this.version = version;
    return this;
  }

  public Studio2Definition endpointsOrder(List<String> endpointsOrder) {
    this.endpointsOrder = endpointsOrder;
    return this;
  }

  public Studio2Definition studio(String studio) {
    this.studio = studio;
    return this;
  }

  public Studio2Definition endpoints(Map<String, S2Endpoint> endpoints) {
    this.endpoints = endpoints;
    return this;
  }
}
