package app.di;

import app.api.ApiService;

/** Holds the API once it is built, for the classes that the API itself needs (the token refresh). */
public class ApiHolder {

  private volatile ApiService api;

  public ApiService getApi() {
    return api;
  }

  public void setApi(ApiService api) {
    this.api = api;
  }
}
