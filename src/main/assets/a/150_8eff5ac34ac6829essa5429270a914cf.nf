{
  "filterList": []
}
